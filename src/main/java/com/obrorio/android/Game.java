/*
 * Makes the game.* events through Obrorio.build, with each argument under its own key in order.
 * getLevel reads the player's level from the shared Obrorio.state.
 */
package com.obrorio.android;

/**
 * Builds the game's events, game.*, with their arguments as parameters; the level is the state's.
 */
public class Game
{
	public ObrorioEvent newGame(boolean isFirstTime)
	{
		return Obrorio.build("game.new_game", "is_first_time", isFirstTime);
	}

	public ObrorioEvent gameOver(boolean isFirstTime)
	{
		return Obrorio.build("game.game_over", "is_first_time", isFirstTime);
	}

	public ObrorioEvent gameResumed(boolean isFirstTime)
	{
		return Obrorio.build("game.game_resumed", "is_first_time", isFirstTime);
	}

	public ObrorioEvent gamePaused(boolean isFirstTime)
	{
		return Obrorio.build("game.game_paused", "is_first_time", isFirstTime);
	}

	public ObrorioEvent levelStart(int levelId, boolean isRestarting)
	{
		return Obrorio.build("game.level_start", "level_id", levelId, "is_restarting", isRestarting);
	}

	/**
	 * The level is passed in here rather than read from the state, so it can differ from getLevel;
	 * report still adds the state's own level under the key level.
	 */
	public ObrorioEvent levelEnd(int levelId, boolean success, boolean fail, boolean isFirstTime, int duration,
			int score, int scoreRank)
	{
		return Obrorio.build("game.level_end", "level_id", levelId, "success", success, "fail", fail,
				"is_first_time", isFirstTime, "duration", duration, "score", score, "score_rank", scoreRank);
	}

	public ObrorioEvent tutorialStart(int tutorialId, boolean isFirstTime)
	{
		return Obrorio.build("game.tutorial_start", "tutorial_id", tutorialId, "is_first_time", isFirstTime);
	}

	public ObrorioEvent tutorialEnd(int tutorialId)
	{
		return Obrorio.build("game.tutorial_end", "tutorial_id", tutorialId);
	}

	public ObrorioEvent experienceUpdate(int amount)
	{
		return Obrorio.build("game.experience_update", "amount", amount);
	}

	/**
	 * Reads whichever State Obrorio.state holds at the moment of the call, so after reset(true)
	 * this is the new, empty state; it is null until setLevel has been called on that state.
	 */
	public Integer getLevel()
	{
		return Obrorio.state.getLevel();
	}
}
