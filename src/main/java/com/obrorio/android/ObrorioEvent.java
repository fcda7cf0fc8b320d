package com.obrorio.android;

import android.app.Activity;
import android.app.AlertDialog;

import com.obrorio.android.configuration.ConfigJson;
import com.obrorio.android.configuration.Configuration;
import com.obrorio.android.internal.ObrorioThread;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event: its full name, its parameters and the offers that the configuration lists for that
 * name, of which one is current. Its status follows the configuration's events while it lives.
 */
public class ObrorioEvent implements ConfigJson.OnChangeListener
{
	public interface IsAvailableCallback
	{
		public void isAvailableCallback(boolean isAvailable);
	}

	private final String fullName;
	private final Map<String, Object> params;
	private volatile int offerIndex = 0;
	private volatile TPEventStatus status;
	private volatile ObrorioEventStatusChangeListener statusListener;

	ObrorioEvent(String fullName, Map<String, Object> params)
	{
		this.fullName = fullName;
		this.params = params;
		Configuration.getInstance().addOnChangeListener(this);
		this.status = this.statusFromOffers();
	}

	public String getFullName()
	{
		return this.fullName;
	}

	private List<Map<String, String>> offers()
	{
		return Configuration.getInstance().getOffers(this.fullName);
	}

	private TPEventStatus statusFromOffers()
	{
		return this.offers().isEmpty() ? TPEventStatus.UNAVAILABLE : TPEventStatus.AVAILABLE;
	}

	// The current offer; null without offers.
	private Map<String, String> currentOffer()
	{
		List<Map<String, String>> offers = this.offers();
		return offers.isEmpty() ? null : offers.get(this.offerIndex % offers.size());
	}

	public int getOfferCount()
	{
		return this.offers().size();
	}

	public int getOfferIndex()
	{
		return this.offerIndex;
	}

	public int nextOffer()
	{
		return this.moveOffer(1);
	}

	public int previousOffer()
	{
		return this.moveOffer(-1);
	}

	// Moves the current offer by step, wrapping round; -1 without offers.
	private int moveOffer(int step)
	{
		int count = this.getOfferCount();
		if(count == 0)
		{
			return -1;
		}
		this.offerIndex = (this.offerIndex % count + step + count) % count;
		return this.offerIndex;
	}

	public TouchpointInfo getTouchpointInfo()
	{
		Map<String, String> offer = this.currentOffer();
		return offer == null ? null : new TouchpointInfo(offer);
	}

	public void isAvailable(final IsAvailableCallback callback)
	{
		ObrorioThread.getInstance().post(() -> callback.isAvailableCallback(this.getOfferCount() > 0));
	}

	/**
	 * Reports the event, then opens its current offer if the EventListener agrees, or tells it the
	 * event is unavailable when it has no offers.
	 */
	public void fire()
	{
		ObrorioThread.getInstance().post(() ->
		{
			this.report(null);
			Obrorio.EventListener listener = Obrorio.eventListener;
			Map<String, String> offer = this.currentOffer();
			if(offer == null)
			{
				this.setStatus(TPEventStatus.UNAVAILABLE);
				if(listener != null)
				{
					listener.onUnavailable(this);
				}
			}
			else if(listener != null && listener.shouldOpen(this))
			{
				this.setStatus(TPEventStatus.OPENED);
				this.open(offer, listener);
			}
		});
	}

	// A flow offer goes to the listener; any other is shown in a dialog whose dismissal closes it.
	private void open(final Map<String, String> offer, final Obrorio.EventListener listener)
	{
		String flowId = offer.get("flow_id");
		if(flowId != null)
		{
			listener.openFlow(this, flowId);
			return;
		}
		final Activity activity = Obrorio.activity;
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setTitle(offer.get("title"))
				.setMessage(offer.get("message"))
				.setOnDismissListener(dialog ->
				{
					this.setStatus(TPEventStatus.CLOSED);
					listener.onClosed(this);
				})
				.show());
	}

	public void fireImpression()
	{
		final int shown = this.offerIndex;
		ObrorioThread.getInstance().post(() -> this.report(shown));
	}

	// Sends the event with its parameters and the player's state; impression: the offer shown.
	private void report(Integer impression)
	{
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		report.put("app_key", Obrorio.getAppKey());
		report.put("sid", Obrorio.getSid());
		report.put("event", this.fullName);
		report.putAll(this.params);
		Obrorio.state.addTo(report);
		report.put("impression", impression);
		Configuration.getInstance().report(report);
	}

	/**
	 * Keeps the listener (null removes it) and tells a new one the current status at once.
	 */
	public void setOnStatusChange(ObrorioEventStatusChangeListener listener)
	{
		this.statusListener = listener;
		if(listener != null)
		{
			listener.statusChanged(this, this.status);
		}
	}

	private void setStatus(TPEventStatus newStatus)
	{
		if(newStatus == this.status)
		{
			return;
		}
		this.status = newStatus;
		ObrorioEventStatusChangeListener listener = this.statusListener;
		if(listener != null)
		{
			listener.statusChanged(this, newStatus);
		}
	}

	@Override
	public void onChanged(String[] path, String key, Object value)
	{
		if(path.length == 0 && "events".equals(key))
		{
			this.setStatus(this.statusFromOffers());
		}
	}
}
