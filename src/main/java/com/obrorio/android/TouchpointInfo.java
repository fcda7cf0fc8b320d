package com.obrorio.android;

import java.util.Map;

/**
 * What an event's current offer shows: its strings, such as title and message.
 */
public class TouchpointInfo
{
	private final Map<String, String> map;

	TouchpointInfo(Map<String, String> map)
	{
		this.map = map;
	}

	public Map<String, String> getMap()
	{
		return this.map;
	}
}
