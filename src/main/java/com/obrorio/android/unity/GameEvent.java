/*
 * Gives Unity static entry points for game-flow events and the current level. Each event method
 * builds its event through UnityObrorio.game and returns what UnityObrorio.registerEvent returns,
 * or -1 after printing any Exception raised on the way. The level accessors forward to State in
 * this package, which reads and writes UnityObrorio.state.
 */
package com.obrorio.android.unity;

public class GameEvent
{
	private static final String TAG = "UnityObrorio.GameEvent";

	/**
	 * Failures are handled inside State, which prints them and returns -1.
	 */
	public static int staticGetLevel()
	{
		return State.staticGetLevel();
	}

	public static void staticSetLevel(int level)
	{
		State.staticSetLevel(level);
	}

	public static int staticEventNewGame(boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.newGame(isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventGameOver(boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.gameOver(isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventGameResumed(boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.gameResumed(isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventGamePaused(boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.gamePaused(isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	/**
	 * isRestarting is forwarded as is, so restarting level 3 and starting it fresh differ only by
	 * this flag.
	 */
	public static int staticEventLevelStart(int levelId, boolean isRestarting)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.levelStart(levelId, isRestarting)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	/**
	 * All seven values go to levelEnd in the order received; success and fail are separate flags,
	 * and nothing here checks them against each other.
	 */
	public static int staticEventLevelEnd(int levelId, boolean success, boolean fail, boolean isFirstTime, int duration, int score, int scoreRank)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.levelEnd(levelId, success, fail, isFirstTime, duration, score, scoreRank)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventTutorialStart(int tutorialId, boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.tutorialStart(tutorialId, isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventTutorialEnd(int tutorialId)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.tutorialEnd(tutorialId)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	/**
	 * amount is forwarded without range checks, so negative values reach the builder unchanged.
	 */
	public static int staticEventExperienceUpdate(int amount)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.game.experienceUpdate(amount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
}
