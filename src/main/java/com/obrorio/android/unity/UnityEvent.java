/*
 * Static entry points that Unity calls with an event index; each one resolves the wrapper through
 * UnityObrorio.getEvent and then acts on the wrapped ObrorioEvent. Queries return their value
 * directly. Availability and status changes come back later as UnitySendMessage calls to
 * UnityObrorio.unityDelegateObject, and these carry the index so Unity can match each reply to its
 * event.
 */
package com.obrorio.android.unity;

import android.util.Log;

import com.obrorio.android.TPEventStatus;
import com.obrorio.android.TouchpointInfo;
import com.obrorio.android.ObrorioEvent;
import com.obrorio.android.ObrorioEventStatusChangeListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one ObrorioEvent for Unity. The static methods take the integer index returned by
 * UnityObrorio.registerEvent. Any failure, including an unknown index (getEvent returns null), is
 * caught and printed. The sentinel is returned instead: -1 or null.
 */
public class UnityEvent {
    private static final String TAG = "UnityObrorio.Event";
    /**
     * The wrapped SDK event. It is set once in the constructor, and UnityObrorio's index lookups
     * compare it by identity.
     */
    private ObrorioEvent event;

    public UnityEvent(ObrorioEvent event) {
        this.event = event;
    }

    public ObrorioEvent getTPEvent() {
        return event;
    }

    /**
     * info uses the "|key:value|" format read by UnityObrorio.parseDictionary. Registering the
     * same event object again returns its existing index. -1 means creation or registration
     * failed, because valid indices start at 1.
     */
    public static int staticEventWithName(String name, String info) {
        int eventIndex = -1;
        try {
            // For example, "|u:status|" becomes {u=status}. A malformed info string throws here,
            // and the method then returns -1.
            Map<String, Object> infoDict = UnityObrorio.parseDictionary(info);
            ObrorioEvent e = UnityObrorio.createEvent(name, infoDict);
            eventIndex = UnityObrorio.registerEvent(e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + name + " : " + info);
        }
        return eventIndex;
    }

    /**
     * Replies asynchronously: the callback sends IsAvailableResponse with a message such as
     * "|event_index:3|available:true|", with keys in HashMap order. An unknown index fails before
     * any callback is registered, so no reply is ever sent.
     */
    public static void staticIsAvailable(final int event_index) {
        try {
            final ObrorioEvent e = UnityObrorio.getEvent(event_index).getTPEvent();
            e.isAvailable(new ObrorioEvent.IsAvailableCallback() {
                @Override
                public void isAvailableCallback(boolean isAvailable) {
                    Log.d(TAG, "UnityObrorio isAvailableCallback " + e.getFullName());
                    Map<String, String> args = new HashMap<String, String>();
                    // Echoes the index Unity passed in, captured when the callback was created,
                    // rather than looking it up again.
                    args.put("event_index", "" + event_index);
                    args.put("available", "" + isAvailable);
                    String message = UnityObrorio.formatUnityMessage(args);
                    UnityPlayer.UnitySendMessage(UnityObrorio.unityDelegateObject, "IsAvailableResponse", message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller cannot tell whether the index was valid, because failures are only logged.
     */
    public static void staticFire(int eventIndex) {
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            ue.getTPEvent().fire();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
    }

    /**
     * Returns the touchpoint map in "|key:value|" form. It returns null when the event has no
     * touchpoint info or the lookup fails.
     */
    public static String staticTouchpointInfo(int eventIndex) {
        String s = null;
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            ObrorioEvent event = ue.getTPEvent();
            Log.d(TAG, "TPI Found event " + event + " " + event.getFullName());
            TouchpointInfo info = event.getTouchpointInfo();
            if (info != null) {
                Log.d(TAG, "TPI Found TPI " + info);
                s = UnityObrorio.formatUnityMessage(info.getMap());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static void staticFireImpression(int eventIndex) {
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            ue.getTPEvent().fireImpression();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null in place of any listener, such as the one installed by staticSetOnStatusChange.
     */
    public static void staticResetOnStatusChange(int eventIndex) {
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            ue.getTPEvent().setOnStatusChange(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call installs a new listener in place of the previous one. Every change then sends
     * OnEventStatusChangeResponse with the index and the status's value field.
     */
    public static void staticSetOnStatusChange(final int eventIndex) {
        try {
            final ObrorioEvent e = UnityObrorio.getEvent(eventIndex).getTPEvent();
            e.setOnStatusChange(new ObrorioEventStatusChangeListener() {
                @Override
                public void statusChanged(ObrorioEvent event, TPEventStatus status) {
                    Log.d(TAG, "UnityObrorio setOnStatusChange " + e.getFullName());
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("event_index", "" + eventIndex);
                    args.put("status", "" + status.value);
                    String message = UnityObrorio.formatUnityMessage(args);
                    UnityPlayer.UnitySendMessage(UnityObrorio.unityDelegateObject, "OnEventStatusChangeResponse", message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
    }

    /**
     * Returns the SDK's nextOffer result, or -1 if the lookup or the call fails. A caller cannot
     * tell a failure from an SDK result of -1.
     */
    public static int staticNextOffer(int eventIndex) {
        int nextOffer = -1;
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            nextOffer = ue.getTPEvent().nextOffer();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
        return nextOffer;
    }

    /**
     * Same rule as staticNextOffer: -1 on any failure.
     */
    public static int staticPreviousOffer(int eventIndex) {
        int previousOffer = -1;
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            previousOffer = ue.getTPEvent().previousOffer();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
        return previousOffer;
    }

    /**
     * Same rule as staticNextOffer: -1 on any failure.
     */
    public static int staticGetOfferIndex(int eventIndex) {
        int offerIndex = -1;
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            offerIndex = ue.getTPEvent().getOfferIndex();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
        return offerIndex;
    }

    /**
     * Same rule as staticNextOffer: -1 on any failure.
     */
    public static int staticGetOfferCount(int eventIndex) {
        int offerCount = -1;
        try {
            UnityEvent ue = UnityObrorio.getEvent(eventIndex);
            offerCount = ue.getTPEvent().getOfferCount();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Data: " + eventIndex);
        }
        return offerCount;
    }
}
