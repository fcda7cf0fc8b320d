package com.obrorio.android;

/**
 * An event's status; value is the number sent to Unity.
 */
public enum TPEventStatus
{
	UNAVAILABLE(0), AVAILABLE(1), OPENED(2), CLOSED(3);

	public final int value;

	TPEventStatus(int value)
	{
		this.value = value;
	}
}
