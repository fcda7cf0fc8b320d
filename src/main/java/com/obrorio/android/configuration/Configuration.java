package com.obrorio.android.configuration;

import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.UrlManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's one configuration: a root that starts empty and takes each top-level key of a loaded
 * configuration, so that listeners hear what changed. Reads and changes hold its lock.
 */
public class Configuration extends ConfigJson
{
	// Not final: TestIntegration.setDefaultConfigURL overwrites it, so it is read at each load.
	private static String DEFAULT_CONFIG_URL = "http://api.vendor.example/sdk3/config";
	private static final Configuration instance = new Configuration();
	private final Logger log = Logger.getRootLogger().createChildLogger(this);

	private Configuration()
	{
		super();
	}

	public static Configuration getInstance()
	{
		return instance;
	}

	/**
	 * Loads the configuration of appKey on the SDK thread. No answer, an error status or bad JSON
	 * is logged and leaves the configuration as it was.
	 */
	public void load(final String appKey, final String sid)
	{
		getObrorioThread().post(() ->
		{
			Map<String, Object> query = new LinkedHashMap<String, Object>();
			query.put("app_key", appKey);
			query.put("sid", sid);
			try
			{
				JSONObject loaded = new JSONObject(get(DEFAULT_CONFIG_URL, query));
				synchronized(this)
				{
					for(Iterator<String> keys = loaded.keys(); keys.hasNext(); )
					{
						String key = keys.next();
						this.set(key, loaded.get(key));
					}
				}
				this.log.d("loaded the configuration of " + appKey);
			}
			catch(Exception e)
			{
				this.log.e(e);
			}
		});
	}

	/**
	 * Forgets the loaded configuration on the SDK thread, after the loads already asked for.
	 */
	public void clear()
	{
		getObrorioThread().post(() ->
		{
			synchronized(this)
			{
				for(String key : this.names())
				{
					this.set(key, null);
				}
			}
		});
	}

	@Override
	public synchronized void addOnChangeListener(OnChangeListener listener)
	{
		super.addOnChangeListener(listener);
	}

	public synchronized Set<String> getEventNames()
	{
		JsonInterface events = this.getJson("events", null);
		return events == null ? new HashSet<String>() : events.names();
	}

	/**
	 * The offers that the configuration lists for an event's full name, each as its strings.
	 */
	public synchronized List<Map<String, String>> getOffers(String fullName)
	{
		List<Map<String, String>> offers = new ArrayList<Map<String, String>>();
		JsonInterface events = this.getJson("events", null);
		JSONArray list = events == null ? null : events.getArray(fullName);
		for(int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject offer = list.optJSONObject(i);
			Map<String, String> strings = new LinkedHashMap<String, String>();
			for(Iterator<String> keys = offer.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				strings.put(key, offer.optString(key));
			}
			offers.add(strings);
		}
		return offers;
	}

	/**
	 * Sends a report to the configuration's event_url; nothing before a configuration has loaded.
	 */
	public void report(Map<String, Object> values)
	{
		String url;
		synchronized(this)
		{
			url = this.getString("event_url", null);
		}
		if(url == null)
		{
			return;
		}
		try
		{
			get(url, values);
			this.log.d("reported " + values);
		}
		catch(IOException e)
		{
			this.log.e(e);
		}
	}

	// GET url with the non-null values as its query; the body of a 2xx answer.
	private static String get(String url, Map<String, Object> values) throws IOException
	{
		StringBuilder query = new StringBuilder();
		for(Map.Entry<String, Object> value : values.entrySet())
		{
			if(value.getValue() != null)
			{
				query.append(query.length() == 0 ? '?' : '&')
					.append(UrlManager.Url.getEncodedString(value.getKey())).append('=')
					.append(UrlManager.Url.getEncodedString(String.valueOf(value.getValue())));
			}
		}
		HttpURLConnection connection = (HttpURLConnection)new URL(url + query).openConnection();
		try
		{
			if(connection.getResponseCode() / 100 != 2)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url + query);
			}
			try(InputStream in = connection.getInputStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
