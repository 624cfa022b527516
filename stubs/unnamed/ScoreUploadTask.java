// Stand-in for the leaderboard service's score upload: hands the score to the stand-in board.
package unnamed;

public final class ScoreUploadTask implements Runnable
{
	private final Leaderboard board;
	private final int score;

	public ScoreUploadTask(Leaderboard board, int score)
	{
		this.board = board;
		this.score = score;
	}

	public void run()
	{
		board.submitScore(score);
	}
}
