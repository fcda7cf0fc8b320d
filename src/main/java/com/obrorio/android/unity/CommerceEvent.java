/*
 * Gives Unity static entry points for commerce events and the player's payer profile. Event
 * methods build through UnityObrorio.commerce and return registerEvent's result, or -1 after
 * printing any Exception. The profile accessors forward to State in this package.
 */
package com.obrorio.android.unity;

public class CommerceEvent
{
	private static final String TAG = "UnityObrorio.CommerceEvent";

	/**
	 * There is no try here because State already catches failures and returns the UNKNOWN
	 * profile's int value.
	 */
	public static int staticGetPayerProfile()
	{
		return State.staticGetPayerProfile();
	}

	/**
	 * State maps the int to a PayerProfile with resolve before storing it, and only prints a
	 * failure.
	 */
	public static void staticSetPayerProfile(int payerProfile)
	{
		State.staticSetPayerProfile(payerProfile);
	}

	public static int staticEventContentOpened(String contentName, boolean isFirstTime)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.contentOpened(contentName, isFirstTime)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventContentClosed(String contentName, boolean isFirstTime, int duration)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.contentClosed(contentName, isFirstTime, duration)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventIAPFailed(String currencyName, int amount)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.iapFailed(currencyName, amount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventStoreOpened(int levelId)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.storeOpened(levelId)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static int staticEventStorePurchaseSuccess(int levelId, String itemName, int amount)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.storePurchaseSuccess(levelId, itemName, amount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	/**
	 * Forwards to the builder named purchaseAbandoned, which lacks the store prefix used in this
	 * method's name.
	 */
	public static int staticEventStorePurchaseAbandoned(int levelId)
	{
		try { return UnityObrorio.registerEvent(UnityObrorio.commerce.purchaseAbandoned(levelId)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}
}
