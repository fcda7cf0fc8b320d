/*
 * Drives the plugin's static entry points as Unity calls them and checks the outcome through the
 * session helpers: got reads messages sent to the "Game" delegate, reported reads event reports
 * the backend printed, and drain waits for the SDK thread and then the main looper so that both
 * are written before they are read. Event builders return an int index, which later calls such as
 * staticFire, staticIsAvailable and the offer methods take in place of the event. Every test calls
 * initApp, which sets the app key and sid "s1", though some first check what holds before it.
 */
package com.obrorio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** One test a job of the plugin, called as Unity calls it. */
public class JobsTest extends UnitySession {

    /**
     * Passes only if every index is above zero and no two are equal. A builder answering -1 fails
     * the first check, and (3, 5, 3) fails the second, since the distinct count 2 differs from the
     * length 3.
     */
    private static void assertDistinctIndices(int... indices) {
        assertTrue(Arrays.stream(indices).allMatch(index -> index > 0));
        assertEquals(indices.length, Arrays.stream(indices).distinct().count());
    }

    @Test
    public void startsTheSdk() throws Exception {
        // With verbose logging on, the test expects exactly one entry under the
        // "Obrorio.Configuration" tag after initApp.
        UnityObrorio.staticSetVerboseLogging(true);
        initApp();
        assertEquals(APP, UnityObrorio.staticGetAppKey());
        // "s1" is the sid that initApp passes, and staticSetSid replaces it in place.
        assertEquals("s1", UnityObrorio.staticGetSid());
        UnityObrorio.staticSetSid("s2");
        assertEquals("s2", UnityObrorio.staticGetSid());
        assertTrue(UnityObrorio.getConfigEventNames().contains("app.loaded"));
        assertEquals(1, ShadowLog.getLogsForTag("Obrorio.Configuration").size());

        // Initialising again with only the app key leaves the sid null, and with verbose logging
        // off the log count stays at one.
        UnityObrorio.staticSetVerboseLogging(false);
        UnityObrorio.staticInitApp(APP);
        drain();
        assertNull(UnityObrorio.staticGetSid());
        assertEquals(1, ShadowLog.getLogsForTag("Obrorio.Configuration").size());
    }

    @Test
    public void appEventsReachTheBackendWithTheirValues() throws Exception {
        initApp();
        // Only this event is fired; the other builders are called just to show that each gives its
        // own positive index.
        int itemGained = AppEvent.staticEventItemGained(4, "bat", 2);
        assertDistinctIndices(itemGained, AppEvent.staticEventAppLoaded(60), AppEvent.staticEventAppResumed(5),
                AppEvent.staticEventUserSignUp(true), AppEvent.staticEventUserSignIn(9), AppEvent.staticEventMenuOpened(1),
                AppEvent.staticEventMenuClosed(1), AppEvent.staticEventItemUsed(4, "ball", 1),
                AppEvent.staticEventShowUI("shop"), AppEvent.staticEventHideUI("shop"),
                AppEvent.staticEventButtonClicked("play"));
        UnityEvent.staticFire(itemGained);
        drain();
        // The report's values are compared as text, so the level 4 and amount 2 appear as "4" and
        // "2".
        assertTrue(reported("app_key", APP, "sid", "s1", "event", "app.item_gained", "level_id", "4",
                "item_name", "bat", "amount", "2"));
    }

    @Test
    public void gameEventsAndTheLevel() throws Exception {
        initApp();
        // -1 is what the level reads before anything sets it.
        assertEquals(-1, GameEvent.staticGetLevel());
        GameEvent.staticSetLevel(7);
        assertEquals(7, GameEvent.staticGetLevel());
        int levelEnd = GameEvent.staticEventLevelEnd(7, true, false, true, 95, 1200, 3);
        assertDistinctIndices(levelEnd, GameEvent.staticEventNewGame(true), GameEvent.staticEventGameOver(false),
                GameEvent.staticEventGameResumed(false), GameEvent.staticEventGamePaused(false),
                GameEvent.staticEventLevelStart(7, false), GameEvent.staticEventTutorialStart(1, true),
                GameEvent.staticEventTutorialEnd(1), GameEvent.staticEventExperienceUpdate(50));
        UnityEvent.staticFire(levelEnd);
        drain();
        // Both level_id and level are 7 here, so this check can't tell the event's argument from
        // the level set above.
        assertTrue(reported("event", "game.level_end", "level_id", "7", "success", "true", "fail", "false",
                "is_first_time", "true", "duration", "95", "score", "1200", "score_rank", "3", "level", "7"));
    }

    @Test
    public void commerceEventsAndThePayerProfile() throws Exception {
        initApp();
        // Profile 2 is reported as "payer". In playerStateIsKeptAndReported, profile 1 comes out
        // as "non_payer".
        CommerceEvent.staticSetPayerProfile(2);
        assertEquals(2, CommerceEvent.staticGetPayerProfile());
        int purchase = CommerceEvent.staticEventStorePurchaseSuccess(3, "glove", 1);
        assertDistinctIndices(purchase, CommerceEvent.staticEventContentOpened("intro", true),
                CommerceEvent.staticEventContentClosed("intro", true, 30), CommerceEvent.staticEventIAPFailed("gems", 5),
                CommerceEvent.staticEventStoreOpened(3), CommerceEvent.staticEventStorePurchaseAbandoned(3));
        UnityEvent.staticFire(purchase);
        drain();
        assertTrue(reported("event", "commerce.store_purchase_success", "level_id", "3", "item_name", "glove",
                "amount", "1", "payer_profile", "payer"));
    }

    @Test
    public void playerStateIsKeptAndReported() throws Exception {
        initApp();
        assertEquals(-1, State.staticGetAge());
        State.staticSetAge(31);
        State.staticSetLevel(4);
        State.staticSetGender(2);
        State.staticSetPayerProfile(1);
        State.staticSetBalance(40, "coins");
        State.staticSetBalance(3, "gems");
        State.staticSetCustomParamValue("team", "Tigers");
        assertEquals(31, State.staticGetAge());
        assertEquals(4, State.staticGetLevel());
        assertEquals(2, State.staticGetGender());
        assertEquals(1, State.staticGetPayerProfile());
        // Balances and custom params read back in the same "|key:value|" form that Unity messages
        // use.
        assertEquals("|coins:40|gems:3|", State.staticBalances());
        assertEquals("|team:Tigers|", State.staticCustomParams());
        // The low balance report carries the whole state set above. Gender 2 becomes "f", each
        // balance becomes balance_<currency> and each custom param becomes custom_<name>.
        UnityEvent.staticFire(State.staticEventLowBalance("coins", 40, 100));
        drain();
        assertTrue(reported("event", "state.low_balance", "currency_name", "coins", "amount", "40",
                "required_amount", "100", "age", "31", "level", "4", "gender", "f", "payer_profile", "non_payer",
                "balance_coins", "40", "balance_gems", "3", "custom_team", "Tigers"));
    }

    @Test
    public void customEventsCarryTheirInfo() throws Exception {
        initApp();
        // The info string is split into its key and value pairs, and each pair becomes its own
        // report field.
        UnityEvent.staticFire(UnityEvent.staticEventWithName("home_run_derby", "|inning:9|outs:2|"));
        drain();
        assertTrue(reported("event", "home_run_derby", "inning", "9", "outs", "2"));
    }

    @Test
    public void availabilityComesFromTheOffers() throws Exception {
        initApp();
        int loaded = AppEvent.staticEventAppLoaded(1);
        int menu = AppEvent.staticEventMenuOpened(1);
        // Answers come back as IsAvailableResponse messages only after drain. app.loaded is
        // available while app.menu_opened is not, although both appear among the configured event
        // names.
        UnityEvent.staticIsAvailable(loaded);
        UnityEvent.staticIsAvailable(menu);
        drain();
        assertTrue(got("IsAvailableResponse", "event_index", "" + loaded, "available", "true"));
        assertTrue(got("IsAvailableResponse", "event_index", "" + menu, "available", "false"));
    }

    @Test
    public void fireOpensTheCurrentOfferOrSaysItIsUnavailable() throws Exception {
        initApp();
        int loaded = AppEvent.staticEventAppLoaded(1);
        int menu = AppEvent.staticEventMenuOpened(1);
        int store = CommerceEvent.staticEventStoreOpened(3);
        // Three outcomes follow. The loaded event opens a dialog and sends DidOpenEvent, the menu
        // event sends EventIsUnavailable, and the store event sends OpenFlow with flow_id
        // store_sale instead of a dialog.
        UnityEvent.staticFire(loaded);
        UnityEvent.staticFire(menu);
        UnityEvent.staticFire(store);
        drain();
        assertTrue(got("handleMessage", "method", "DidOpenEvent", "event_index", "" + loaded));
        assertTrue(got("handleMessage", "method", "EventIsUnavailable", "event_index", "" + menu));
        assertTrue(got("handleMessage", "method", "OpenFlow", "event_index", "" + store, "flow_id", "store_sale"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome back", shadowOf(dialog).getTitle());
        // DidCloseEvent must wait for the dialog to be dismissed and for the looper to be drained.
        assertFalse(got("handleMessage", "method", "DidCloseEvent"));
        dialog.dismiss();
        drain();
        assertTrue(got("handleMessage", "method", "DidCloseEvent", "event_index", "" + loaded));
    }

    @Test
    public void offersWrapRoundBothWaysAndShowTheirInfo() throws Exception {
        initApp();
        int loaded = AppEvent.staticEventAppLoaded(1);
        // With three offers, stepping back from the start wraps to 2, a step forward from 2 wraps
        // to 0, and the next step gives 1. The info then describes offer 1.
        assertEquals(3, UnityEvent.staticGetOfferCount(loaded));
        assertEquals(2, UnityEvent.staticPreviousOffer(loaded));
        assertEquals(0, UnityEvent.staticNextOffer(loaded));
        assertEquals(1, UnityEvent.staticNextOffer(loaded));
        assertEquals(1, UnityEvent.staticGetOfferIndex(loaded));
        assertEquals("|title:Season pass|message:Every stadium, all season.|", UnityEvent.staticTouchpointInfo(loaded));
        UnityEvent.staticFireImpression(loaded);
        drain();
        // An impression is reported under the event's own name with impression "1".
        assertTrue(reported("event", "app.loaded", "impression", "1"));
    }

    @Test
    public void statusChangesReachUnityUntilReset() throws Exception {
        // A listener set before initApp answers at once with status 0, then sends 1 once initApp
        // completes and 2 once the event is fired.
        int loaded = AppEvent.staticEventAppLoaded(1);
        UnityEvent.staticSetOnStatusChange(loaded);
        assertTrue(got("OnEventStatusChangeResponse", "event_index", "" + loaded, "status", "0"));
        initApp();
        assertTrue(got("OnEventStatusChangeResponse", "event_index", "" + loaded, "status", "1"));
        UnityEvent.staticFire(loaded);
        drain();
        assertTrue(got("OnEventStatusChangeResponse", "event_index", "" + loaded, "status", "2"));
        UnityEvent.staticResetOnStatusChange(loaded);
        // After the reset, dismissing the open dialog must send no status 3.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        drain();
        assertFalse(got("OnEventStatusChangeResponse", "event_index", "" + loaded, "status", "3"));
    }

    @Test
    public void rewardsAreAnnouncedAndHandedOnOnce() throws Exception {
        initApp();
        // RewardsAreAvailable reaches Unity during initApp with no call from Unity.
        assertTrue(got("handleMessage", "method", "RewardsAreAvailable"));
        assertTrue(UnityObrorio.staticHasRewards());
        UnityObrorio.staticShowRewards();
        drain();
        // showRewards sends one Rewards message per reward and leaves hasRewards false, so they
        // are handed on once.
        assertTrue(got("handleMessage", "method", "Rewards", "rewardId", "coins", "reward", "100"));
        assertTrue(got("handleMessage", "method", "Rewards", "rewardId", "golden_bat", "reward", "1"));
        assertFalse(UnityObrorio.staticHasRewards());
    }

    @Test
    public void configuredAndRegisteredEvents() throws Exception {
        // No event names are configured until initApp has loaded the configuration.
        assertTrue(UnityObrorio.getConfigEventNames().isEmpty());
        initApp();
        assertEquals(Set.of("app.loaded", "game.level_end", "commerce.store_opened", "state.low_balance",
                "home_run_derby", "app.menu_opened"), UnityObrorio.getConfigEventNames());
        // An empty info string still registers the event, and the index then resolves to an event
        // held in getAllEvents.
        int index = UnityEvent.staticEventWithName("home_run_derby", "");
        assertTrue(UnityObrorio.getAllEvents().contains(UnityObrorio.getEvent(index)));
    }

    @Test
    public void integrationTestHelpers() throws Exception {
        initApp();
        State.staticSetAge(30);
        // The state info is JSON in which the age is a string.
        assertEquals("30", new JSONObject(TestIntegration.getStateInfo()).getString("Age"));
        TestIntegration.updateEventsInfo("EventsInfo", "Tester");
        assertTrue(sent().contains("app.loaded is AVAILABLE"));
        String appList = "Tester AppList [{\"app_key\": \"tellevo-baseball\", \"name\": \"Baseball\"}]";
        synchronized (output) {
            // The fetch runs on its own thread: its message can't be written while the output is held.
            TestIntegration.updateAppList("AppList", "Tester", true);
            // Finding no list yet while the lock is held shows that updateAppList returns before
            // the list is written.
            assertFalse(sent().contains(appList));
        }
        // Polls up to 100 times at 100 ms each, about ten seconds, for the fetch's message.
        for (int i = 0; i < 100 && !sent().contains(appList); i++) {
            Thread.sleep(100);
        }
        assertTrue(sent().contains(appList));
        TestIntegration.showDialog();
        drain();
        assertEquals("Rewards", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Pausing the app starts an activity in the home category.
        TestIntegration.pauseApp();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The finally block restores the configuration URL even when an assertion fails.
        try {
            TestIntegration.setDefaultConfigURL("http://api.vendor.example/nowhere");
            TestIntegration.resetApp();
            initApp();
            // When resetApp runs and the configuration can't be loaded from the changed path, Age
            // reads as the string "null" and no event names are configured.
            assertEquals("null", new JSONObject(TestIntegration.getStateInfo()).getString("Age"));
            assertTrue(UnityObrorio.getConfigEventNames().isEmpty());
        } finally {
            TestIntegration.setDefaultConfigURL("http://api.vendor.example/sdk3/config");
        }
    }
}
