/*
 * Makes the app.* events the same way: a fixed full name plus each argument under its own key,
 * built by Obrorio.build into an ObrorioEvent whose status already reflects the configuration's
 * offers for that name. Some methods share keys: appLoaded, appResumed and userSignIn all send
 * time_since_last, and itemGained and itemUsed both send level_id, item_name and amount.
 */
package com.obrorio.android;

/**
 * Builds the app's events, app.*, with their arguments as parameters.
 */
public class Event
{
	public ObrorioEvent appLoaded(int timeSinceLast)
	{
		return Obrorio.build("app.loaded", "time_since_last", timeSinceLast);
	}

	public ObrorioEvent appResumed(int timeSinceLast)
	{
		return Obrorio.build("app.resumed", "time_since_last", timeSinceLast);
	}

	public ObrorioEvent userSignUp(boolean isKnownUser)
	{
		return Obrorio.build("app.user_sign_up", "is_known_user", isKnownUser);
	}

	public ObrorioEvent userSignIn(int timeSinceLast)
	{
		return Obrorio.build("app.user_sign_in", "time_since_last", timeSinceLast);
	}

	public ObrorioEvent menuOpened(int menuId)
	{
		return Obrorio.build("app.menu_opened", "menu_id", menuId);
	}

	public ObrorioEvent menuClosed(int menuId)
	{
		return Obrorio.build("app.menu_closed", "menu_id", menuId);
	}

	/**
	 * A null itemName stays in the parameters but is left out of the report's query, because get
	 * skips null values; ints go through String.valueOf, so 3 is sent as 3.
	 */
	public ObrorioEvent itemGained(int levelId, String itemName, int amount)
	{
		return Obrorio.build("app.item_gained", "level_id", levelId, "item_name", itemName, "amount", amount);
	}

	public ObrorioEvent itemUsed(int levelId, String itemName, int amount)
	{
		return Obrorio.build("app.item_used", "level_id", levelId, "item_name", itemName, "amount", amount);
	}

	public ObrorioEvent showUI(String name)
	{
		return Obrorio.build("app.show_ui", "name", name);
	}

	public ObrorioEvent hideUI(String name)
	{
		return Obrorio.build("app.hide_ui", "name", name);
	}

	public ObrorioEvent buttonClicked(String buttonName)
	{
		return Obrorio.build("app.button_clicked", "button_name", buttonName);
	}
}
