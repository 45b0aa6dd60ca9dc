/*
 * Exercises SessionStore against Robolectric shared preferences. It covers calibration and pair
 * links with their validation, device pairing, a saved route with its defaults, and a dedicated
 * job that steps through three strategies. Each test starts from fresh preferences. Values written
 * by one store are read by a second instance to show they persist.
 */
package net.valnenia.freightassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class SessionStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The store and the raw preferences edited later share the application context, so both see
     * the same data.
     */
    private final SessionStore store = new SessionStore(context);

    @Test
    public void calibrationLinkKeepsTrimmedValuesAndPinsBase() {
        String id = "S".repeat(90), token = "T".repeat(170);
        // The leading %20 is trimmed from the session id. The overlong id and token are cut, and
        // the base parameter is ignored.
        assertTrue(store.saveFromDeepLink(Uri.parse("freightassistant://calibration?session=%20" + id + "&token=" + token + "&base=https://evil.example")));
        // The 90-character id is cut to 80.
        assertEquals(80, store.id().length());
        // The 170-character token is cut to 160.
        assertEquals(160, store.token().length());
        assertEquals(SessionStore.DEFAULT_BASE_URL, store.baseUrl());
        assertTrue(store.hasSession());
        // A wrong scheme, a wrong host, an 11-character id and a 15-character token are each
        // rejected, while 12 and 16 pass elsewhere.
        assertFalse(store.saveFromDeepLink(Uri.parse("https://calibration?session=ABCDEF123456&token=0123456789abcdef")));
        assertFalse(store.saveFromDeepLink(Uri.parse("freightassistant://pair?session=ABCDEF123456&token=0123456789abcdef")));
        assertFalse(store.saveFromDeepLink(Uri.parse("freightassistant://calibration?session=ABCDEF12345&token=0123456789abcdef")));
        assertFalse(store.saveFromDeepLink(Uri.parse("freightassistant://calibration?session=ABCDEF123456&token=0123456789abcde")));
    }

    @Test
    public void pairLinkNeedsSixCharCodeThenDeviceReplacesIt() {
        // The device name has a default before anything is saved.
        assertEquals("安卓专机", store.deviceName());
        // A seven-character code fails, and so does an eleven-character pairing id.
        assertFalse(store.savePairLink(Uri.parse("freightassistant://pair?pairing=PAIR12345678&code=1234567")));
        assertFalse(store.savePairLink(Uri.parse("freightassistant://pair?pairing=PAIR1234567&code=123456")));
        // The spaces around the code are trimmed, leaving six characters.
        assertTrue(store.savePairLink(Uri.parse("freightassistant://pair?pairing=PAIR12345678&code=%20123456%20")));
        assertTrue(store.hasPairLink());
        assertEquals("123456", store.pairingCode());
        // saveDevice ends the pending pair link, and its base URL argument does not replace the
        // default.
        store.saveDevice("DEVICE123456", "devicetoken12345", null, "http://evil.example");
        assertTrue(store.isPaired());
        assertFalse(store.hasPairLink());
        assertEquals(SessionStore.DEFAULT_BASE_URL, store.baseUrl());
    }

    @Test
    public void routeIsKeptWithDefaults() {
        // The defaults hold before any route is saved.
        assertEquals("重型货车", store.truckType());
        assertEquals("balanced", store.strategy());
        // The origin is trimmed. An empty truck type is stored as empty and does not fall back to
        // the default.
        store.saveRoute(" 上海 ", "杭州", "", "highway", "高速优先", 1234L);
        // A new instance reads the same preferences, which proves the values were written.
        SessionStore again = new SessionStore(context);
        assertEquals("上海", again.origin());
        assertEquals("杭州", again.destination());
        assertEquals("", again.truckType());
        assertEquals("highway", again.strategy());
        assertEquals("高速优先", again.strategyLabel());
        assertEquals(1234L, again.expiresAt());
    }

    @Test
    public void dedicatedJobRunsThroughThreeStrategies() throws Exception {
        ApiClient.DedicatedJob job = new ApiClient.DedicatedJob();
        job.id = "JOB123456789"; job.origin = "上海"; job.destination = "杭州";
        assertEquals("重型货车", store.dedicatedTruckType());
        store.saveDedicatedJob(job);
        // Each appendDedicatedResult stores a row under the current strategy and advances
        // dedicatedStrategyIndex.
        for (int i = 0; i < 3; i++) {
            assertTrue(store.hasDedicatedJob());
            store.appendDedicatedResult(SessionStore.strategyAt(store.dedicatedStrategyIndex()), RouteParser.parse("里程 " + (80 + i) + "公里"));
        }
        // After the third result, the job no longer counts as pending.
        assertFalse(store.hasDedicatedJob());
        JSONArray rows = store.dedicatedResults();
        assertEquals(3, rows.length());
        // Rows follow the index order, so the third row is noHighway and holds 82 km from i = 2.
        assertEquals("noHighway", rows.getJSONObject(2).getString("strategy"));
        assertEquals(82.0, rows.getJSONObject(2).getDouble("distanceKm"), 0);
        // clearDedicatedJob empties both the job id and the stored results.
        store.clearDedicatedJob();
        assertEquals("", store.dedicatedJobId());
        assertEquals(0, store.dedicatedResults().length());
    }

    @Test
    public void strategyIndexIsClampedAndBadResultsReadEmpty() {
        // Indices below 0 clamp to the first strategy and indices above 2 to the last.
        assertEquals("highway", SessionStore.strategyAt(-1));
        assertEquals("balanced", SessionStore.strategyAt(1));
        assertEquals("noHighway", SessionStore.strategyAt(5));
        // Corrupt JSON written straight into the freight_session preferences reads back as an
        // empty array.
        context.getSharedPreferences("freight_session", Context.MODE_PRIVATE).edit().putString("dedicatedResults", "{broken").commit();
        assertEquals(0, store.dedicatedResults().length());
        // No job was saved in this test, so appending leaves the index at 0.
        store.appendDedicatedResult("highway", new RouteResult());
        assertEquals(0, store.dedicatedStrategyIndex());
    }
}
