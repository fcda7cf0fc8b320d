/*
 * Extends the base JSON wrapper so that configuration changes can be observed. When the base set
 * reports a modification, the cached child for that key is dropped and every registered listener
 * gets this object's path, the key and the value. Children from getJson are cached per key, carry
 * the parent path plus the key, and share the parent's listener list, so a listener added at the
 * root also hears changes made through any child.
 */
package com.obrorio.android.configuration;

import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJson extends DummyJson
{
	private ArrayList<OnChangeListener> listeners = new ArrayList<OnChangeListener>();
	private HashMap<String, ConfigJson> cache = new HashMap<String, ConfigJson>();
	/**
	 * Keys leading from the root to this object: empty at the root, and ["a", "b"] for
	 * root.getJson("a").getJson("b").
	 */
	private String[] path = new String[]{};

	public interface OnChangeListener
	{
		public void onChanged(String[] path, String key, Object value);
	}

	public ConfigJson()
	{
		super();
	}

	public ConfigJson(JSONObject obj)
	{
		super(obj);
	}

	public ConfigJson(String jsonText) throws JSONException
	{
		super(jsonText);
	}

	private void notifyListeners(String key, Object value)
	{
		for(OnChangeListener listener : this.listeners)
		{
			listener.onChanged(this.path, key, value);
		}
	}

	public void addOnChangeListener(OnChangeListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeOnChangeListener(OnChangeListener listener)
	{
		this.listeners.remove(listener);
	}

	protected ObrorioThread getObrorioThread()
	{
		return ObrorioThread.getInstance();
	}

	@Override
	protected boolean set(String key, Object value)
	{
		boolean isModified = super.set(key, value);
		if(isModified)
		{
			// Forces the next getJson for this key to rebuild its child from the new value instead
			// of returning the old one.
			this.cache.remove(key);
			// an empty JSONObject does not count as a change worth reporting
			if(value == null ||
					value.getClass() != JSONObject.class ||
					((JSONObject)value).length() != 0)
			{
				this.notifyListeners(key, value);
			}
		}
		return isModified;
	}

	@Override
	public JsonInterface factory(String jsonText)
	{
		ConfigJson ret;

		try
		{
			ret = new ConfigJson(jsonText);
		}
		catch(JSONException e)
		{
			Logger.getRootLogger()
				.createChildLogger(this)
				.e(e);
			ret = new ConfigJson();
		}

		// The list is shared, not copied, so later add or remove calls on either object affect
		// both.
		ret.listeners = this.listeners;
		return ret;
	}

	@Override
	protected JsonInterface factory(JSONObject obj)
	{
		ConfigJson ret = new ConfigJson(obj);
		ret.listeners = this.listeners;
		return ret;
	}

	@Override
	public JsonInterface getJson(String key, String defaultJson)
	{
		// A cached result, null included, is returned without calling the base class, so
		// defaultJson is ignored on repeat lookups.
		if(cache.containsKey(key))
		{
			return cache.get(key);
		}

		ConfigJson ret = (ConfigJson)super.getJson(key, defaultJson);
		if(ret != null)
		{
			ret.path = Arrays.copyOf(this.path, this.path.length + 1);
			ret.path[this.path.length] = key;
			ret.listeners = this.listeners;
		}

		cache.put(key, ret);
		return ret;
	}

	@Override
	public JsonInterface cloneFiltered(JSONObject pathFilter)
	{
		ConfigJson ret = (ConfigJson)super.cloneFiltered(pathFilter);
		ret.path = this.path;
		return ret;
	}
}
