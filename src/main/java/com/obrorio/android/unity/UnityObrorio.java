/*
 * Links the Obrorio SDK to Unity through one listener object and a set of static calls.
 * staticInitApp initializes the SDK and registers the lazily created singleton as both event and
 * rewards listener. Each callback maps its event back to an index with getEventIndex and sends the
 * result to the delegate named by staticRegisterUnityDelegate. registerEvent hands out indices 1,
 * 2, 3 and so on, and returns the same index when the same event object is registered again.
 * formatUnityMessage and parseDictionary convert between maps and the pipe-delimited string.
 */
package com.obrorio.android.unity;

import android.app.Activity;
import android.util.Log;

import com.obrorio.android.Obrorio;
import com.obrorio.android.ObrorioEvent;
import com.obrorio.android.services.UrlManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bridges Obrorio to Unity. Events are exposed to C# as integer indices in tpEventMap. Listener
 * callbacks are turned into "|key:value|" strings and sent to the registered delegate object.
 */
public class UnityObrorio extends Obrorio implements Obrorio.EventListener, Obrorio.RewardsListener {
    private static final String TAG = "UnityObrorio";
    /**
     * Lazily created by getUnityInstance. The same object serves as both SDK listeners.
     */
    private static UnityObrorio instance;
    /**
     * Maps index to wrapper. The map is private and entries are only ever added, so an index stays
     * valid once handed out.
     */
    private static Map<Integer, UnityEvent> tpEventMap = new HashMap<Integer, UnityEvent>();
    /**
     * Name of the Unity GameObject that receives callbacks. It stays null until
     * staticRegisterUnityDelegate runs, and until then unitySendMessage drops messages.
     */
    protected static String unityDelegateObject = null;
    private static boolean brainVerbosity;

    private static Collection<UnityEvent> allEvents;
    /**
     * Last index handed out. It starts at 0, so the first registered event gets 1 and -1 can mean
     * "not found".
     */
    private static int eventCounter;

    public UnityObrorio() {
        Log.d("this", this + "");
    }

    static UnityObrorio getUnityInstance() {
        if (instance == null) {
            instance = new UnityObrorio();
        }
        return instance;
    }

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static String staticGetSdkVersion() {
        return Obrorio.sdkVersion;
    }

    /**
     * Same as passing a null sid.
     */
    public static void staticInitApp(String appKey) {
        UnityObrorio.staticInitApp(appKey, null);
    }

    public static void staticInitApp(String appKey, String sid) {
        Log.d(TAG, "staticInitApp key " + appKey + " sid " + sid);
        try {
            // If initApp throws, the listeners below are never set, so no SDK callbacks reach
            // Unity.
            Obrorio.initApp(getCurrentActivity(), appKey, sid);
            Obrorio.setEventListener(getUnityInstance());
            Obrorio.setRewardsListener(getUnityInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticSetSid(String sid) {
        try {
            Obrorio.setSid(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticShowRewards() {
        try {
            Obrorio.showRewards();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean staticHasRewards() {
        boolean hasRewards = false;
        try {
            hasRewards =  Obrorio.hasRewards();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasRewards;
    }

    public static String staticGetSid() {
        String sid = null;
        try {
            sid = Obrorio.getSid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sid;
    }

    public static String staticGetAppKey() {
        String appKey = null;
        try {
            // Creates the singleton first if needed, then reads the key through the inherited
            // getAppKey.
            getUnityInstance();
            appKey = getAppKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appKey;
    }


    public static void staticSetVerboseLogging(boolean verbose) {
        try {
            Log.d(TAG, "verbosity");
            Obrorio.setVerbosity(verbose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticSetVerboseBrain(boolean verbose) {
        try {
            Log.d(TAG, "brain verbosity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticRegisterUnityDelegate(String objectName) {
        try {
            Log.d(TAG, "staticRegisterUnityDelegate");
            unityDelegateObject = objectName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every listener callback passes through here to the delegate's handleMessage. With no
     * delegate registered, or a null message, it returns without sending anything.
     */
    static void unitySendMessage(String message) {
        Log.d(TAG, "unity send message: " + message);
        String unityMethodName = "handleMessage";
        if (unityDelegateObject == null || message == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(unityDelegateObject, unityMethodName, message);
    }

    public static Set<String> getConfigEventNames(){
        return Obrorio.getInstance().getConfigEventNames();
    }

    /**
     * Returns a live view of the map's values, not a copy.
     */
    public static Collection<UnityEvent> getAllEvents(){
        return tpEventMap.values();
    }

    /* What we use from EventListener */
    @Override
    public boolean shouldOpen(ObrorioEvent event) {
        // An unregistered or null event is reported with event_index -1. The method returns true
        // in every case, whatever Unity does with the message.
        Log.d(TAG, "shouldOpen " + (event == null ? null : event.getFullName()));
        int eventIndex = getEventIndex(event);
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "events");
        args.put("method", "DidOpenEvent");
        args.put("event_index", "" + eventIndex);
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
        return true;
    }

    @Override
    public void onClosed(ObrorioEvent event) {
        Log.d(TAG, "onClosed " + (event == null ? null : event.getFullName()));
        int eventIndex = getEventIndex(event);
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "events");
        args.put("method", "DidCloseEvent");
        args.put("event_index", "" + eventIndex);
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
    }

    @Override
    public void onUnavailable(ObrorioEvent event) {
        Log.d(TAG, "onUnavailable " + (event == null ? null : event.getFullName()));
        int eventIndex = getEventIndex(event);
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "events");
        args.put("method", "EventIsUnavailable");
        args.put("event_index", "" + eventIndex);
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
    }

    @Override
    public void openFlow(ObrorioEvent event, String flowId) {
        Log.d(TAG, "openFlow " + (event == null ? null : event.getFullName()));
        int eventIndex = getEventIndex(event);
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "events");
        args.put("method", "OpenFlow");
        // A null flowId is written as the text null, through the string concatenation in
        // formatUnityMessage.
        args.put("flow_id", flowId);
        args.put("event_index", "" + eventIndex);
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
    }

    /* What we use from RewardsListener */
    @Override
    public void onRewardAvailable() {
        Log.d(TAG, "onRewardAvailable");
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "rewards");
        args.put("method", "RewardsAreAvailable");
        // An empty reward_info yields the segment "|reward_info:|". parseDictionary's split with
        // limit -1 would read that back as an empty value.
        args.put("reward_info", "");
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
    }

    @Override
    public void onReward(String rewardId, int amount) {
        Log.d(TAG, "onReward");
        Map<String, String> args = new HashMap<String, String>();
        args.put("delegate_type", "rewards");
        args.put("method", "Rewards");
        // The reward id goes through UrlManager.Url.getEncodedString, while the amount is sent as
        // plain decimal text, for example |reward:50|.
        args.put("rewardId", UrlManager.Url.getEncodedString(rewardId));
        args.put("reward", "" + amount);
        String message = UnityObrorio.formatUnityMessage(args);
        unitySendMessage(message);
    }
    
    /**
     * Looks for the same object by identity (==), not equals, and returns its existing index if
     * found. Otherwise it stores a new wrapper under the next counter value. Registering A, B and
     * then A again yields 1, 2, 1.
     */
    public static int registerEvent(ObrorioEvent event){
        for (int i : tpEventMap.keySet()){
            if(tpEventMap.get(i).getTPEvent() == event){
                Log.d(TAG, "(FOUND) Registered event " + eventCounter + " to obj " + event);
                return i;
            }
        }

        eventCounter++;
        UnityEvent uEvent = new UnityEvent(event);
        tpEventMap.put(eventCounter, uEvent);
        Log.d(TAG, "Registered event " + eventCounter + " to obj " + event + " " + uEvent);
        return eventCounter;
    }

    /**
     * Reverse lookup by identity. Returns -1 when the event was never registered, including for
     * null.
     */
    static int getEventIndex(ObrorioEvent event){
        int index = -1;
        for (int i : tpEventMap.keySet()){
            if(tpEventMap.get(i).getTPEvent() == event){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns null for an unknown index. UnityEvent callers then throw when they dereference it,
     * and they catch that exception.
     */
    static UnityEvent getEvent(Integer index){
        return tpEventMap.get(index);
    }

    // helpers
    static String formatUnityMessage(Map<String, String> args) {
        // Produces one "|key:value" per entry plus a closing "|": {a=1, b=2} gives "|a:1|b:2|", in
        // HashMap iteration order. An empty map gives "" rather than "|". Values must not contain
        // '|' or ':' if parseDictionary is to split them back the same way.
        if (args.size() == 0) {
            return "";
        }
        StringBuffer unityMessage = new StringBuffer();
        for (String key : args.keySet()) {
            unityMessage.append("|" + key + ":" + args.get(key));
        }
        unityMessage.append("|");
        return unityMessage.toString();
    }

    static Map<String, Object> parseDictionary(String message){
        // Splitting "|u:status|" on the pipe gives ["", "u:status"]. String.split drops the
        // trailing empty string, and the length check below skips the leading one.
        String[] items = message.split("\\|");
        Log.d(TAG, "PARSED STRING ON NATIVE : " + Arrays.toString(items));
        Map<String, Object> dict = new HashMap<String, Object>();
        for(String keyValPair : items){
            if(keyValPair.length() > 0 && !keyValPair.equals("|")){
                // Limit -1 keeps empty parts, so "k:" maps to an empty value; for "a:b:c" only "b"
                // is kept. Each segment needs a colon, or keyVal[1] throws.
                String[] keyVal = keyValPair.split(":", -1);
                dict.put(keyVal[0], keyVal[1]);
                Log.d(TAG, "KEY VAL PAIR : " + keyVal);
            }
        }
        Log.d(TAG, "PARSED DICT : " + dict);
        return dict;
    }
}
