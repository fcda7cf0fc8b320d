package com.obrorio.android;

import android.app.Activity;

import com.obrorio.android.configuration.Configuration;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SDK's entry point: the app, its listeners, the player's state, the event builders and the
 * rewards of the loaded configuration.
 */
public class Obrorio
{
	public static final String sdkVersion = "3.0.0";
	public static State state = new State();
	public static final Event event = new Event();
	public static final Game game = new Game();
	public static final Commerce commerce = new Commerce();

	static volatile Activity activity;
	static volatile EventListener eventListener;
	private static volatile RewardsListener rewardsListener;
	private static volatile String appKey;
	private static volatile String sid;
	// The configuration's rewards not yet handed to the RewardsListener: reward id to amount.
	private static final Map<String, Integer> rewards = new LinkedHashMap<String, Integer>();
	private static final Obrorio instance = new Obrorio();

	public interface EventListener
	{
		public boolean shouldOpen(ObrorioEvent event);

		public void onClosed(ObrorioEvent event);

		public void onUnavailable(ObrorioEvent event);

		public void openFlow(ObrorioEvent event, String flowId);
	}

	public interface RewardsListener
	{
		public void onRewardAvailable();

		public void onReward(String rewardId, int amount);
	}

	static
	{
		Configuration.getInstance().addOnChangeListener((path, key, value) ->
		{
			if(path.length == 0 && "rewards".equals(key) && value instanceof JSONObject)
			{
				addRewards((JSONObject)value);
			}
		});
	}

	private static void addRewards(JSONObject all)
	{
		RewardsListener listener;
		synchronized(rewards)
		{
			for(Iterator<String> ids = all.keys(); ids.hasNext(); )
			{
				String id = ids.next();
				rewards.put(id, all.optInt(id));
			}
			listener = rewardsListener;
		}
		if(all.length() > 0 && listener != null)
		{
			listener.onRewardAvailable();
		}
	}

	public static Obrorio getInstance()
	{
		return instance;
	}

	/**
	 * Keeps the activity, app key and sid, and has that app's configuration loaded in the background.
	 */
	public static void initApp(Activity activity, String appKey, String sid)
	{
		Obrorio.activity = activity;
		Obrorio.appKey = appKey;
		Obrorio.sid = sid;
		Configuration.getInstance().load(appKey, sid);
	}

	public static void setEventListener(EventListener listener)
	{
		eventListener = listener;
	}

	/**
	 * A listener set after the rewards arrived hears of them at once: initApp's load may end first.
	 */
	public static void setRewardsListener(RewardsListener listener)
	{
		boolean available;
		synchronized(rewards)
		{
			rewardsListener = listener;
			available = !rewards.isEmpty();
		}
		if(available && listener != null)
		{
			listener.onRewardAvailable();
		}
	}

	public static String getAppKey()
	{
		return appKey;
	}

	public static void setSid(String sid)
	{
		Obrorio.sid = sid;
	}

	public static String getSid()
	{
		return sid;
	}

	public static void setVerbosity(boolean verbose)
	{
		Logger.setVerbose(verbose);
	}

	public static ObrorioEvent createEvent(String name, Map<String, Object> info)
	{
		return new ObrorioEvent(name, info);
	}

	// An event built by the SDK: its full name and its parameters as key, value, key, value...
	static ObrorioEvent build(String fullName, Object... keysAndValues)
	{
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for(int i = 0; i < keysAndValues.length; i += 2)
		{
			info.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
		return createEvent(fullName, info);
	}

	/**
	 * The names of the configured events; empty before a configuration has loaded.
	 */
	public static Set<String> getConfigEventNames()
	{
		return Configuration.getInstance().getEventNames();
	}

	public static boolean hasRewards()
	{
		synchronized(rewards)
		{
			return !rewards.isEmpty();
		}
	}

	/**
	 * Hands each unclaimed reward to the RewardsListener on the SDK thread; each is claimed then.
	 */
	public static void showRewards()
	{
		ObrorioThread.getInstance().post(() ->
		{
			RewardsListener listener = rewardsListener;
			if(listener == null)
			{
				return;
			}
			Map<String, Integer> claimed;
			synchronized(rewards)
			{
				claimed = new LinkedHashMap<String, Integer>(rewards);
				rewards.clear();
			}
			for(Map.Entry<String, Integer> reward : claimed.entrySet())
			{
				listener.onReward(reward.getKey(), reward.getValue());
			}
		});
	}

	/**
	 * Forgets what initApp set, the loaded configuration and the unclaimed rewards; with clearState
	 * the player's state too.
	 */
	public static void reset(boolean clearState)
	{
		activity = null;
		appKey = null;
		sid = null;
		eventListener = null;
		rewardsListener = null;
		Configuration.getInstance().clear();
		ObrorioThread.getInstance().post(() ->
		{
			synchronized(rewards)
			{
				rewards.clear();
			}
		});
		if(clearState)
		{
			state = new State();
		}
	}
}
