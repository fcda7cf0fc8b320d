/*
 * Gives Unity static int entry points for app, user, menu, item, UI and button events. Each method
 * builds an event with UnityObrorio.event and returns the result of UnityObrorio.registerEvent for
 * it. Any Exception from building or registering is printed and replaced by -1, so callers always
 * get a number back and must treat -1 as failure.
 */
package com.obrorio.android.unity;

public class AppEvent
{
	private static final String TAG = "UnityObrorio.AppEvent";

	public static int staticEventAppLoaded(int timeSinceLast)
	{
		// The builder call is inside the try as well, so an exception while constructing the event
		// also ends as -1.
		try { return UnityObrorio.registerEvent(UnityObrorio.event.appLoaded(timeSinceLast)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventAppResumed(int timeSinceLast)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.appResumed(timeSinceLast)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	/**
	 * isKnownUser is forwarded unchanged; unlike the load, resume and sign-in methods, this one
	 * carries a flag rather than an elapsed time.
	 */
	public static int staticEventUserSignUp(boolean isKnownUser)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.userSignUp(isKnownUser)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventUserSignIn(int timeSinceLast)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.userSignIn(timeSinceLast)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	public static int staticEventMenuOpened(int menuId)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.menuOpened(menuId)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	public static int staticEventMenuClosed(int menuId)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.menuClosed(menuId)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	/**
	 * Arguments reach the builder in the same order they arrive: level, item name, then amount.
	 */
	public static int staticEventItemGained(int levelId, String itemName, int amount)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.itemGained(levelId, itemName, amount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	public static int staticEventItemUsed(int levelId, String itemName, int amount)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.itemUsed(levelId, itemName, amount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	public static int staticEventShowUI(String name)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.showUI(name)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	public static int staticEventHideUI(String name)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.hideUI(name)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
	
	/**
	 * A null buttonName is passed straight to the builder; if that throws, the caller gets -1.
	 */
	public static int staticEventButtonClicked(String buttonName)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.event.buttonClicked(buttonName)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
}
