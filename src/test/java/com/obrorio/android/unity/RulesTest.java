/*
 * Checks the rules and failure paths that the jobs depend on: how "|key:value|" text is written
 * and parsed, how events get indices, how bad input is answered, how a refusing listener is
 * handled and what an unknown app key leaves behind. Each test starts from the fresh session set
 * up by UnitySession, and only the last two load a configuration.
 */
package com.obrorio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrorio.android.Obrorio;
import com.obrorio.android.ObrorioEvent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The rules and error paths that the plugin's jobs rest on. */
public class RulesTest extends UnitySession {

    @Test
    public void unityMessagesAreFormattedAndParsed() {
        // An empty map gives an empty string rather than "||".
        assertEquals("", UnityObrorio.formatUnityMessage(new HashMap<>()));
        assertEquals("|a:1|", UnityObrorio.formatUnityMessage(Map.of("a", "1")));
        // Text after a second colon is dropped, so "b:x:y" gives "x", and a bare "c:" gives an
        // empty value.
        assertEquals(Map.of("a", "1", "b", "x", "c", ""), UnityObrorio.parseDictionary("|a:1|b:x:y|c:|"));
        // A pair with no colon makes the builder answer -1 instead of an index.
        assertEquals(-1, UnityEvent.staticEventWithName("broken", "|no_colon|"));
    }

    @Test
    public void anEventIsRegisteredOnce() {
        ObrorioEvent event = Obrorio.createEvent("x", new HashMap<>());
        assertEquals(-1, UnityObrorio.getEventIndex(event));
        int index = UnityObrorio.registerEvent(event);
        // Registering the same object again returns its index, but a new event with the same name
        // and empty params gets another index.
        assertEquals(index, UnityObrorio.registerEvent(event));
        assertNotEquals(index, UnityObrorio.registerEvent(Obrorio.createEvent("x", new HashMap<>())));
    }

    @Test
    public void anUnknownEventIndexAnswersMinusOneOrNull() {
        // Integer.MAX_VALUE stands for an index that was never registered.
        assertEquals(-1, UnityEvent.staticGetOfferCount(Integer.MAX_VALUE));
        assertNull(UnityEvent.staticTouchpointInfo(Integer.MAX_VALUE));
    }

    @Test
    public void anUnknownGenderOrPayerProfileLeavesTheStateAsItWas() {
        // Gender 3 and payer profile -1 are ignored, so the earlier values 1 and 2 stay.
        State.staticSetGender(1);
        State.staticSetGender(3);
        assertEquals(1, State.staticGetGender());
        CommerceEvent.staticSetPayerProfile(2);
        CommerceEvent.staticSetPayerProfile(-1);
        assertEquals(2, CommerceEvent.staticGetPayerProfile());
    }

    @Test
    public void anOfferStaysShutWhenTheListenerSaysNo() throws Exception {
        initApp();
        int loaded = AppEvent.staticEventAppLoaded(1);
        UnityEvent.staticSetOnStatusChange(loaded);
        // When shouldOpen refuses, no dialog appears and status 2 is never sent, yet the fired
        // event still reaches the backend.
        Obrorio.setEventListener(new UnityObrorio() {
            @Override
            public boolean shouldOpen(ObrorioEvent event) {
                return false;
            }
        });
        UnityEvent.staticFire(loaded);
        drain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(got("OnEventStatusChangeResponse", "event_index", "" + loaded, "status", "2"));
        assertTrue(reported("event", "app.loaded"));
    }

    @Test
    public void anUnknownAppKeyLeavesEveryEventUnavailable() throws Exception {
        // The backend has no configuration for this key, so it answers 404. Availability is false,
        // and the first log under the configuration tag carries an exception whose message
        // contains "404".
        UnityObrorio.staticInitApp("no-such-app", "s1");
        int loaded = AppEvent.staticEventAppLoaded(1);
        UnityEvent.staticIsAvailable(loaded);
        drain();
        assertTrue(got("IsAvailableResponse", "event_index", "" + loaded, "available", "false"));
        assertTrue(ShadowLog.getLogsForTag("Obrorio.Configuration").get(0).throwable.getMessage().contains("404"));
    }
}
