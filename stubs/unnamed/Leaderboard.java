// Stand-in for the online leaderboard service of state 41: it keeps each score sent to it and prints it.
package unnamed;

import java.util.Vector;

public final class Leaderboard
{
	private static Leaderboard instance;
	// the ids the MIDlet's properties give, null when unset
	public String serviceId;
	public String playerId;
	public final Vector scores = new Vector();
	public final Vector achievements = new Vector();

	public static synchronized Leaderboard getInstance()
	{
		if(instance == null)
		{
			instance = new Leaderboard();
			if(GameBase.game != null)
			{
				instance.serviceId = GameBase.game.getAppProperty("Leaderboard-Service-Id");
				instance.playerId = GameBase.game.getAppProperty("Leaderboard-Player-Id");
			}
		}
		return instance;
	}

	public synchronized void submitScore(int score)
	{
		scores.addElement(new Integer(score));
		System.out.println("leaderboard: score " + score);
	}

	public synchronized void submitAchievement(int score)
	{
		achievements.addElement(new Integer(score));
		System.out.println("leaderboard: achievement " + score + " for " + playerId + " at " + serviceId);
	}
}
