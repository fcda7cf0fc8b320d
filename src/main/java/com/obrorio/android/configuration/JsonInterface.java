package com.obrorio.android.configuration;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of JSON configuration: child nodes and the values the SDK reads.
 */
public interface JsonInterface
{
	public JsonInterface factory(String jsonText);

	public JsonInterface getJson(String key, String defaultJson);

	public JsonInterface cloneFiltered(JSONObject pathFilter);

	public Set<String> names();

	public String getString(String key, String defaultValue);

	public JSONArray getArray(String key);
}
