// Stand-in for the leaderboard service's achievement upload: hands the score to the stand-in board.
package unnamed;

public final class AchievementUploadTask implements Runnable
{
	private final Leaderboard board;
	private final int score;

	public AchievementUploadTask(Leaderboard board, int score)
	{
		this.board = board;
		this.score = score;
	}

	public void run()
	{
		board.submitAchievement(score);
	}
}
