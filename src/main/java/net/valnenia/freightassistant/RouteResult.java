/*
 * Holds one parsed route, where a null number means unknown and strings default to empty;
 * hasCoreRoute demands positive distance and duration, mergeMissing fills gaps from another
 * result, and toJson and fromJson carry the fields to and from text.
 */
package net.valnenia.freightassistant;

import org.json.JSONException;
import org.json.JSONObject;

final class RouteResult {
    Double distanceKm;
    Long durationSeconds;
    Double toll;
    String routeLabel = "";
    String rawText = "";
    String method = "";

    boolean hasCoreRoute() { return distanceKm != null && distanceKm > 0 && durationSeconds != null && durationSeconds > 0; }

    /**
     * Only null numbers and empty strings take the fallback's values, method is never copied, and
     * this object itself is changed and returned.
     */
    RouteResult mergeMissing(RouteResult fallback) {
        if (fallback == null) return this;
        if (distanceKm == null) distanceKm = fallback.distanceKm;
        if (durationSeconds == null) durationSeconds = fallback.durationSeconds;
        if (toll == null) toll = fallback.toll;
        if (routeLabel.isEmpty()) routeLabel = fallback.routeLabel;
        if (rawText.isEmpty()) rawText = fallback.rawText;
        return this;
    }

    /**
     * Null numbers are left out, rawText is cut to 4000 characters, and a JSONException leaves
     * whatever was already put.
     */
    String toJson() {
        JSONObject value = new JSONObject();
        try {
            if (distanceKm != null) value.put("distanceKm", distanceKm);
            if (durationSeconds != null) value.put("durationSeconds", durationSeconds);
            if (toll != null) value.put("toll", toll);
            value.put("routeLabel", routeLabel); value.put("rawText", rawText.length() > 4000 ? rawText.substring(0, 4000) : rawText); value.put("method", method);
        } catch (JSONException ignored) {}
        return value.toString();
    }

    /**
     * Null or empty input and absent keys leave the defaults; a JSONException keeps the fields set
     * before it.
     */
    static RouteResult fromJson(String json) {
        RouteResult result = new RouteResult();
        if (json == null || json.isEmpty()) return result;
        try {
            JSONObject value = new JSONObject(json);
            if (value.has("distanceKm")) result.distanceKm = value.getDouble("distanceKm");
            if (value.has("durationSeconds")) result.durationSeconds = value.getLong("durationSeconds");
            if (value.has("toll")) result.toll = value.getDouble("toll");
            result.routeLabel = value.optString("routeLabel", "");
            result.rawText = value.optString("rawText", "");
            result.method = value.optString("method", "");
        } catch (JSONException ignored) {}
        return result;
    }
}
