/*
 * Wraps one JSONObject as a JsonInterface node, making a child node through factory on each
 * getJson call, so a subclass can override factory to return its own kind of node. set changes the
 * wrapped object in place and returns whether the value really changed. cloneFiltered builds a new
 * object from only the keys a filter names.
 */
package com.obrorio.android.configuration;

import com.obrorio.android.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON node over one JSONObject.
 */
public class DummyJson implements JsonInterface
{
	private final JSONObject json;

	public DummyJson()
	{
		this(new JSONObject());
	}

	public DummyJson(JSONObject obj)
	{
		this.json = obj;
	}

	public DummyJson(String jsonText) throws JSONException
	{
		this(new JSONObject(jsonText));
	}

	/**
	 * Puts the value under key, a null value taking the key out; says whether that changed anything.
	 */
	protected boolean set(String key, Object value)
	{
		Object old = this.json.opt(key);
		// The same class and the same text count as no change: setting 1 over 1 returns false, but
		// setting "1" over 1 writes, because the classes differ.
		if(old == null ? value == null :
				value != null && old.getClass() == value.getClass() && old.toString().equals(value.toString()))
		{
			return false;
		}
		try
		{
			this.json.put(key, value);
		}
		catch(JSONException e)
		{
			Logger.getRootLogger().createChildLogger(this).e(e);
			return false;
		}
		return true;
	}

	@Override
	public JsonInterface factory(String jsonText)
	{
		try
		{
			return new DummyJson(jsonText);
		}
		catch(JSONException e)
		{
			Logger.getRootLogger().createChildLogger(this).e(e);
			// Unparsable text is logged and yields an empty node instead of throwing.
			return new DummyJson();
		}
	}

	protected JsonInterface factory(JSONObject obj)
	{
		return new DummyJson(obj);
	}

	@Override
	public JsonInterface getJson(String key, String defaultJson)
	{
		JSONObject child = this.json.optJSONObject(key);
		if(child != null)
		{
			return this.factory(child);
		}
		// A missing child, or one that isn't an object, falls back to defaultJson; a null
		// defaultJson gives null.
		return defaultJson == null ? null : this.factory(defaultJson);
	}

	@Override
	public JsonInterface cloneFiltered(JSONObject pathFilter)
	{
		return this.factory(filter(this.json, pathFilter));
	}

	// The keys of obj that pathFilter names, going down where the filter's value is an object too.
	private static JSONObject filter(JSONObject obj, JSONObject pathFilter)
	{
		Map<String, Object> kept = new HashMap<String, Object>();
		for(Iterator<String> keys = pathFilter.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			Object value = obj.opt(key);
			// The filter recurses only where both sides are objects, and a true in the filter
			// keeps the whole value: {"a":{"x":true}} on {"a":{"x":1,"y":2}} keeps a with only x.
			if(value instanceof JSONObject && pathFilter.opt(key) instanceof JSONObject)
			{
				value = filter((JSONObject)value, pathFilter.optJSONObject(key));
			}
			// A key the filter names but the object lacks is dropped.
			if(value != null)
			{
				kept.put(key, value);
			}
		}
		return new JSONObject(kept);
	}

	@Override
	public Set<String> names()
	{
		Set<String> names = new LinkedHashSet<String>();
		for(Iterator<String> keys = this.json.keys(); keys.hasNext(); )
		{
			names.add(keys.next());
		}
		return names;
	}

	@Override
	public String getString(String key, String defaultValue)
	{
		return this.json.optString(key, defaultValue);
	}

	@Override
	public JSONArray getArray(String key)
	{
		return this.json.optJSONArray(key);
	}
}
