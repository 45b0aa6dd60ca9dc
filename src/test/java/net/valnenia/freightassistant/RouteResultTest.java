/*
 * Checks that RouteResult merges only missing fields, and that its JSON round trip omits nulls and
 * caps the raw text.
 */
package net.valnenia.freightassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class RouteResultTest {
    @Test
    public void mergeMissingFillsGapsAndKeepsZero() {
        RouteResult fallback = RouteParser.parse("高速优先 里程 80公里 用时 60分钟 过路费 40元");
        fallback.method = "ocr";
        RouteResult result = new RouteResult();
        result.distanceKm = 0.0;
        // mergeMissing fills only null fields, so the 0.0 distance stays and hasCoreRoute is false
        // while it is zero.
        assertFalse(result.mergeMissing(fallback).hasCoreRoute());
        assertEquals(0.0, result.distanceKm, 0);
        assertEquals(3600L, (long) result.durationSeconds);
        assertEquals(40.0, result.toll, 0);
        assertEquals("高速优先", result.routeLabel);
        // method stays empty instead of taking the fallback's "ocr".
        assertEquals("", result.method);
        result.distanceKm = 80.0;
        assertTrue(result.hasCoreRoute());
    }

    @Test
    public void jsonRoundTripLeavesNullsOutAndCapsRawText() {
        // The 5000 filler characters push rawText past the 4000-character cap.
        RouteResult result = RouteParser.parse("里程 80公里 " + "x".repeat(5000));
        result.method = "share";
        String json = result.toJson();
        // A null duration is left out of the JSON and reads back as null.
        assertFalse(json.contains("durationSeconds"));
        RouteResult back = RouteResult.fromJson(json);
        assertEquals(80.0, back.distanceKm, 0);
        assertNull(back.durationSeconds);
        assertNull(back.toll);
        assertEquals(4000, back.rawText.length());
        assertEquals("share", back.method);
        // Malformed or null JSON yields an empty result instead of throwing.
        assertNull(RouteResult.fromJson("{not json").distanceKm);
        assertEquals("", RouteResult.fromJson(null).rawText);
    }
}
