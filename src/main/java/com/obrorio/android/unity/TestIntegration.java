/*
 * Test-only helpers that Unity calls to inspect and drive the Obrorio SDK, with results sent back
 * through UnityPlayer.UnitySendMessage. updateEventsInfo creates one event per configured name and
 * records each status change in _allStatuses. Through announceStatus and getEventStatusHeader it
 * sends a text report to the caller's object and method. It then repeats every ten seconds on a
 * background thread until a newer call takes over. The other helpers show a dialog, send the app
 * home, reset the SDK, dump state as JSON, override the default config URL by reflection and fetch
 * an app list over the network.
 */
package com.obrorio.android.unity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebView;

import com.obrorio.android.TPEventStatus;
import com.obrorio.android.Obrorio;
import com.obrorio.android.ObrorioEvent;
import com.obrorio.android.ObrorioEventStatusChangeListener;
import com.obrorio.android.configuration.Configuration;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class TestIntegration {

    static String TAG = "Obrorio.TestIntegration";
    /**
     * Generation number for updateEventsInfo: each call increments it, and a polling thread
     * continues only if no later call has incremented it since.
     */
    static int globalRefreshCounter = 0;
    /**
     * Keyed by event full name. It is created together with _allStatuses on the first refresh, so
     * the two maps are either both null or both present.
     */
    static HashMap<String, ObrorioEvent> _allEvents;
    /**
     * Latest status per event full name. Status-change listeners write to it, and announceStatus
     * reads all of it for each report.
     */
    static HashMap<String, TPEventStatus> _allStatuses;

    public static void showDialog() {
        Log.d(TAG, "showDialog");

        // The dialog is built and shown inside runOnUiThread, because AlertDialog needs the
        // Android UI thread and Unity may call in from another thread.
        UnityObrorio.getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(UnityObrorio.getCurrentActivity());
                alert.setTitle("Rewards");
                alert.setMessage("No Rewards yet! Try another offer!");
                alert.setCancelable(true);
                alert.show();
            }
        });
    }

    public static void pauseApp() {
        Log.d(TAG, "pauseApp");
        // Launching the home-screen intent moves the app to the background; its activity is not
        // finished.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        UnityObrorio.getCurrentActivity().startActivity(i);
    }

    public static void resetApp() {
        Log.d(TAG, "resetApp");
        Obrorio.reset(true);
    }

    /**
     * Builds a JSON snapshot of Obrorio.state. A null age or level comes out as the string "null"
     * through concatenation. If a JSONException is thrown, a fixed message is returned instead of
     * JSON.
     */
    public static String getStateInfo() {
        Log.d(TAG, "getStateInfo");
        Integer age = Obrorio.state.getAge();
        Integer level = Obrorio.state.getLevel();
        com.obrorio.android.State.Gender gender = Obrorio.state.getGender();
        com.obrorio.android.State.PayerProfile payerProfile = Obrorio.state.getPayerProfile();
        Map<String,String> allParams = Obrorio.state.allCustomParams();
        JSONObject base = new JSONObject();
        String toReturn = null;
        try {
            base.put("Age", "" + age);
            base.put("Level", "" + level);
            // Gender and payer profile are dereferenced here, so they must be non-null, because
            // only JSONException is caught below.
            base.put("Gender", "" + gender.toString());
            base.put("Payer Profile", "" + payerProfile.getValue());
            // Custom params nest as a JSON object rather than a string, for example {"Custom
            // Params":{"k":"v"}}.
            base.put("Custom Params", new JSONObject(allParams));
            toReturn = base.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            toReturn = "Failed generating state string";
        }
        return toReturn;
    }

    public static void resetState() {
        Log.d(TAG, "resetState");
    }

    private static String getWifiName(Context context) {
        WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mgr.isWifiEnabled()) {
            WifiInfo info = mgr.getConnectionInfo();
            if (info != null) {
                // The supplicant state is mapped to a detailed network state. Both CONNECTED and
                // OBTAINING_IPADDR count, so a link still waiting for an address already reports
                // its SSID.
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return info.getSSID();
                }
            }
        }
        // Reached when Wi-Fi is off, when there is no connection info, or for any other state such
        // as DISCONNECTED or SCANNING.
        return "NOT CONNECTED";
    }

    /**
     * objName and methodName name the Unity target for the report. Listeners on events created
     * during this call also keep them, so a later call with other names still notifies the old
     * target for those events.
     */
    public static void updateEventsInfo(final String methodName, final String objName){
        globalRefreshCounter++;
        // Captured copy that the follow-up thread compares with the global. Example: call #1 at
        // t=0, then call #2 at t=3s. At t=10s thread #1 sees 1 != 2 and exits, while #2 refreshes
        // at t=13s and keeps the chain going.
        final int refreshCounter = globalRefreshCounter;
        Log.d(TAG, "updateEventsInfo #"+refreshCounter+" "+methodName+" "+objName);
        try {
            Log.d(TAG, "updateEventsInfo inside");
            Set<String> events = UnityObrorio.getConfigEventNames();

            if (_allEvents == null){
                _allEvents = new HashMap<String, ObrorioEvent>();
                _allStatuses = new HashMap<String, TPEventStatus>();
            }
            // One shared info map, {u=status}, is passed to every event created in this call.
            Map<String, Object> dict = new HashMap<String, Object>();
            dict.put("u","status");

            for (final String eventName : events){
                if(!_allEvents.containsKey(eventName)){
                    Log.d(TAG, "updateEventsInfo create "+eventName);
                    ObrorioEvent e = Obrorio.createEvent(eventName, dict);
                    _allEvents.put(e.getFullName(), e);
                    e.setOnStatusChange(new ObrorioEventStatusChangeListener() {
                        @Override
                        public void statusChanged(ObrorioEvent event, TPEventStatus status) {
                            Log.d(TAG, "updateEventsInfo status changed for "+eventName);
                            // Statuses are stored by full name, and the whole report is re-sent on
                            // each change, not only the changed line.
                            _allStatuses.put(event.getFullName(), status);
                            announceStatus(objName, methodName);
                        }
                    });
                }
            }

            // This thread starts only after the loop above succeeds. An exception earlier in the
            // try skips it, which ends the polling chain.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                        if(refreshCounter == globalRefreshCounter){
                            updateEventsInfo(methodName, objName);
                        }else{
                            Log.d(TAG, "Exit updateEventsInfo #"+refreshCounter);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Sends the report at once, before any listener fires. On the first call it holds only
            // the header.
            announceStatus(objName, methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header plus one "name is STATUS" line per recorded status, in HashMap iteration
     * order, and sends the result to the given Unity object and method.
     */
    private static void announceStatus(String objName, String methodName) {
        StringBuffer buff = getEventStatusHeader();
        for(String name : _allStatuses.keySet()){
            buff.append(name+" is "+_allStatuses.get(name).toString()+"\n");
        }

        Log.v(TAG, "updateEventsInfo status"+buff.toString());
        UnityPlayer.UnitySendMessage(objName, methodName, buff.toString());
    }

    @NonNull
    private static StringBuffer getEventStatusHeader() {
        StringBuffer status = new StringBuffer();
        // A failure while reading Wi-Fi leaves out the Wifi line instead of aborting the report.
        try {
            status.append("Wifi:    "+getWifiName(UnityObrorio.getCurrentActivity())+"\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ApplicationInfo ai = UnityObrorio.getCurrentActivity().getPackageManager().getApplicationInfo(UnityObrorio.getCurrentActivity().getPackageName(), 0);
            // Uses the stored modification time of classes.dex inside the installed APK as a build
            // stamp, formatted in the device's default date-time style. Any failure silently omits
            // the APP_VER line.
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            String buildDateStr = SimpleDateFormat.getInstance().format(new Date(time));
            status.append("APP_VER: "+buildDateStr+"\n");
            zf.close();
        } catch (Exception e) {
        }

        // getLevel is read twice, and a null level prints as the word null.
        status.append("level:   "+(Obrorio.game.getLevel() == null ? "null" : Obrorio.game.getLevel()) +"\n");
        status.append("=== EVENTS ===\n");
        return status;
    }

    public static void setDefaultConfigURL(String defaultConfigUrl) {
        Log.d(TAG, "set default config "+defaultConfigUrl);
        try{
            // Reflection writes Configuration's DEFAULT_CONFIG_URL. Passing null as the target
            // works only for a static field, and setAccessible lifts the access check. Any failure
            // is only printed, and the cache clear below still runs.
            Field f = Configuration.class.getDeclaredField("DEFAULT_CONFIG_URL");
            f.setAccessible(true);
            f.set(null, defaultConfigUrl);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A new WebView is created on the UI thread only to call clearCache(true), which also
        // removes the WebView's disk cache files.
        UnityObrorio.getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                (new WebView(UnityObrorio.getCurrentActivity())).clearCache(true);
            }
        });
    }

    public static void updateAppList(final String methodName, final String objName, final boolean isProduction){
        Log.d(TAG, "updateAppList");

        // Network I/O runs on a new thread because Android rejects it on the main thread. The
        // downloaded body is sent to the given Unity object and method.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // isProduction selects the env query value: prod or dev.
                    String url = "http://engtools.vendor.example/html/sdk3/app_list.php?env=" + (isProduction?"prod":"dev");
                    String data = downloadUrl(url);
                    Log.d(TAG, data);
                    UnityPlayer.UnitySendMessage(objName, methodName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Reads the whole response as text, joining lines with no separator, so "a\nb" comes back as
     * "ab". Returns null on a malformed URL or an I/O failure. The reader closes through
     * try-with-resources.
     */
    private static String downloadUrl(String myurl) {
        try {
            try {
                URL url = new URL(myurl);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    StringBuffer buff = new StringBuffer();
                    String str;
                    while ((str = in.readLine()) != null) {
                        buff.append(str);
                    }
                    return buff.toString();
                }
            } catch (MalformedURLException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
