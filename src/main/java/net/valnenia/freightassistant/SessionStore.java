/*
 * Keeps a calibration session, a pairing link, the paired device, a requested route and a
 * dedicated job with its per-strategy results in one private SharedPreferences file. Deep links
 * with the freightassistant scheme are checked by host; strings are trimmed and capped by clean,
 * bases pass through safeBase, and writes use apply. Getters return fixed defaults when a key is
 * absent, and hasSession and hasPairLink reuse the thresholds the link savers enforce. A dedicated
 * job starts at strategy index 0 with no results; each appended result advances the index, and
 * after three hasDedicatedJob turns false.
 */
package net.valnenia.freightassistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

final class SessionStore {
    /**
     * baseUrl falls back to this when no base has been saved.
     */
    static final String DEFAULT_BASE_URL = "https://freight.example";
    private static final String PREFS = "freight_session";
    private final SharedPreferences prefs;

    SessionStore(Context context) { prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }

    /**
     * Accepts only host calibration with an id of at least 12 and a token of at least 16
     * characters after trimming and capping at 80 and 160; a rejected link writes nothing.
     */
    boolean saveFromDeepLink(Uri uri) {
        if (uri == null || !"freightassistant".equals(uri.getScheme()) || !"calibration".equals(uri.getHost())) return false;
        String id = clean(uri.getQueryParameter("session"), 80);
        String token = clean(uri.getQueryParameter("token"), 160);
        String base = safeBase(uri.getQueryParameter("base"));
        if (id.length() < 12 || token.length() < 16) return false;
        prefs.edit().putString("id", id).putString("token", token).putString("base", base).apply();
        return true;
    }

    /**
     * The code must be exactly 6 characters after capping at 12, so 123456 passes and 12345 fails;
     * hasPairLink checks the same thresholds.
     */
    boolean savePairLink(Uri uri) {
        if (uri == null || !"freightassistant".equals(uri.getScheme()) || !"pair".equals(uri.getHost())) return false;
        String pairing = clean(uri.getQueryParameter("pairing"), 80);
        String code = clean(uri.getQueryParameter("code"), 12);
        if (pairing.length() < 12 || code.length() != 6) return false;
        prefs.edit().putString("pairingId", pairing).putString("pairingCode", code)
                .putString("base", safeBase(uri.getQueryParameter("base"))).apply();
        return true;
    }

    /**
     * Removes the pairing keys in the same edit, so the pair link is used up once a device is
     * saved.
     */
    void saveDevice(String deviceId, String deviceToken, String deviceName, String baseUrl) {
        prefs.edit().putString("deviceId", clean(deviceId, 80)).putString("deviceToken", clean(deviceToken, 180))
                .putString("deviceName", clean(deviceName, 80)).putString("base", safeBase(baseUrl))
                .remove("pairingId").remove("pairingCode").apply();
    }

    void saveRoute(String origin, String destination, String truckType, String strategy, String strategyLabel, long expiresAt) {
        prefs.edit().putString("origin", clean(origin, 200)).putString("destination", clean(destination, 200))
                .putString("truckType", clean(truckType, 80)).putString("strategy", clean(strategy, 40))
                .putString("strategyLabel", clean(strategyLabel, 80)).putLong("expiresAt", expiresAt).apply();
    }

    /**
     * Resets the index to 0 and the results to an empty array, so a new job starts at
     * strategyAt(0).
     */
    synchronized void saveDedicatedJob(ApiClient.DedicatedJob job) {
        prefs.edit().putString("dedicatedJobId", clean(job.id, 80)).putString("dedicatedOrigin", clean(job.origin, 200))
                .putString("dedicatedDestination", clean(job.destination, 200)).putString("dedicatedTruckType", clean(job.truckType, 80))
                .putInt("dedicatedStrategyIndex", 0).putString("dedicatedResults", "[]").apply();
    }

    /**
     * Read, append and index bump happen under the lock so concurrent appends cannot drop rows;
     * apply updates memory at once, so the next call sees this row. Any exception discards the
     * result and leaves the index unchanged.
     */
    synchronized void appendDedicatedResult(String strategy, RouteResult result) {
        try {
            JSONArray rows = new JSONArray(prefs.getString("dedicatedResults", "[]"));
            JSONObject value = new JSONObject(result.toJson());
            value.put("strategy", strategy); rows.put(value);
            prefs.edit().putString("dedicatedResults", rows.toString()).putInt("dedicatedStrategyIndex", dedicatedStrategyIndex() + 1).apply();
        } catch (Exception ignored) {}
    }

    /**
     * A stored value that fails to parse yields an empty array.
     */
    synchronized JSONArray dedicatedResults() { try { return new JSONArray(prefs.getString("dedicatedResults", "[]")); } catch (Exception e) { return new JSONArray(); } }
    synchronized void clearDedicatedJob() {
        prefs.edit().remove("dedicatedJobId").remove("dedicatedOrigin").remove("dedicatedDestination")
                .remove("dedicatedTruckType").remove("dedicatedStrategyIndex").remove("dedicatedResults").apply();
    }

    String id() { return prefs.getString("id", ""); }
    String token() { return prefs.getString("token", ""); }
    String baseUrl() { return prefs.getString("base", DEFAULT_BASE_URL); }
    String origin() { return prefs.getString("origin", ""); }
    String destination() { return prefs.getString("destination", ""); }
    String truckType() { return prefs.getString("truckType", "重型货车"); }
    String strategy() { return prefs.getString("strategy", "balanced"); }
    String strategyLabel() { return prefs.getString("strategyLabel", "高德推荐 · 半高速"); }
    long expiresAt() { return prefs.getLong("expiresAt", 0); }
    boolean hasSession() { return id().length() >= 12 && token().length() >= 16; }
    String pairingId() { return prefs.getString("pairingId", ""); }
    String pairingCode() { return prefs.getString("pairingCode", ""); }
    boolean hasPairLink() { return pairingId().length() >= 12 && pairingCode().length() == 6; }
    String deviceId() { return prefs.getString("deviceId", ""); }
    String deviceToken() { return prefs.getString("deviceToken", ""); }
    String deviceName() { return prefs.getString("deviceName", "安卓专机"); }
    boolean isPaired() { return deviceId().length() >= 12 && deviceToken().length() >= 16; }
    String dedicatedJobId() { return prefs.getString("dedicatedJobId", ""); }
    String dedicatedOrigin() { return prefs.getString("dedicatedOrigin", ""); }
    String dedicatedDestination() { return prefs.getString("dedicatedDestination", ""); }
    String dedicatedTruckType() { return prefs.getString("dedicatedTruckType", "重型货车"); }
    int dedicatedStrategyIndex() { return prefs.getInt("dedicatedStrategyIndex", 0); }
    /**
     * After three appended results the index reaches 3 and this turns false even though the job id
     * remains.
     */
    boolean hasDedicatedJob() { return dedicatedJobId().length() >= 12 && dedicatedStrategyIndex() < 3; }
    /**
     * Out-of-range indices clamp: -1 gives highway and 5 gives noHighway; strategyLabelAt uses the
     * same order.
     */
    static String strategyAt(int index) { return (new String[]{"highway", "balanced", "noHighway"})[Math.max(0, Math.min(2, index))]; }
    static String strategyLabelAt(int index) { return (new String[]{"高速优先", "高德推荐", "不走高速"})[Math.max(0, Math.min(2, index))]; }

    // The base URL is always pinned to the default service host.
    private static String safeBase(String raw) {
        try {
            // Null or empty input is parsed as the default, and a parse exception is swallowed.
            Uri uri = Uri.parse(raw == null || raw.isEmpty() ? DEFAULT_BASE_URL : raw);
            if ("https".equals(uri.getScheme()) && "freight.example".equalsIgnoreCase(uri.getHost())) return DEFAULT_BASE_URL;
        } catch (Exception ignored) {}
        return DEFAULT_BASE_URL;
    }

    /**
     * Trims before measuring, so surrounding spaces never count; for example, a 100-character id
     * capped at 80 keeps its first 80.
     */
    private static String clean(String value, int max) {
        String text = value == null ? "" : value.trim();
        return text.length() > max ? text.substring(0, max) : text;
    }
}
