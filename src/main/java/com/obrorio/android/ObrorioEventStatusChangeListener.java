/*
 * Hears an event's current status when registered, then each change.
 */
package com.obrorio.android;

public interface ObrorioEventStatusChangeListener
{
	public void statusChanged(ObrorioEvent event, TPEventStatus status);
}
