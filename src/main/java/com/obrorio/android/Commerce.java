/*
 * Makes the commerce.* events: each method passes a fixed full name and its arguments to
 * Obrorio.build as key, value pairs, and build keeps them in that order as the event's parameters.
 * Each call makes a new event that already listens to the configuration, and nothing is reported
 * until that event is fired.
 */
package com.obrorio.android;

/**
 * Builds the commerce events, commerce.*, with their arguments as parameters.
 */
public class Commerce
{
	public ObrorioEvent contentOpened(String contentName, boolean isFirstTime)
	{
		// These keys become the parameter names that report sends, so renaming one changes what
		// the server receives.
		return Obrorio.build("commerce.content_opened", "content_name", contentName, "is_first_time", isFirstTime);
	}

	public ObrorioEvent contentClosed(String contentName, boolean isFirstTime, int duration)
	{
		return Obrorio.build("commerce.content_closed", "content_name", contentName, "is_first_time", isFirstTime,
				"duration", duration);
	}

	public ObrorioEvent iapFailed(String currencyName, int amount)
	{
		return Obrorio.build("commerce.iap_failed", "currency_name", currencyName, "amount", amount);
	}

	public ObrorioEvent storeOpened(int levelId)
	{
		return Obrorio.build("commerce.store_opened", "level_id", levelId);
	}

	public ObrorioEvent storePurchaseSuccess(int levelId, String itemName, int amount)
	{
		return Obrorio.build("commerce.store_purchase_success", "level_id", levelId, "item_name", itemName,
				"amount", amount);
	}

	public ObrorioEvent purchaseAbandoned(int levelId)
	{
		return Obrorio.build("commerce.purchase_abandoned", "level_id", levelId);
	}
}
