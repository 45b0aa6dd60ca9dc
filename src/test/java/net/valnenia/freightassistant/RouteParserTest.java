/*
 * Pins RouteParser's extraction rules by example. It covers how pickBest chooses among candidate
 * texts and which distance, duration and toll patterns win. It also covers how route labels are
 * picked and how text is normalised.
 */
package net.valnenia.freightassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public final class RouteParserTest {
    @Test
    public void pickBestTakesFirstCompleteTextElseAllText() {
        // The first candidate has no duration, so the second, which has both distance and
        // duration, beats the later ones and the all-text argument.
        RouteResult best = RouteParser.pickBest(Arrays.asList("总里程 50公里", "里程 80公里 用时 60分钟", "里程 90公里 用时 70分钟"), "里程 10公里");
        assertEquals(80.0, best.distanceKm, 0);
        assertEquals(3600L, (long) best.durationSeconds);
        // With no complete candidate, the fields come from the second argument: 20 minutes gives
        // 1200 s and no distance.
        RouteResult fallback = RouteParser.pickBest(Arrays.asList("总里程 50公里"), "用时 20分钟");
        assertNull(fallback.distanceKm);
        assertEquals(1200L, (long) fallback.durationSeconds);
    }

    @Test
    public void labelledDistanceIsFinalEvenOutOfRange() {
        // A labelled 9000 km is out of range, yet it ends the search, so the later 120 km is not
        // used.
        assertNull(RouteParser.parse("总里程 9000公里 备用 120公里").distanceKm);
        // The unlabelled 0.1 km is passed over and 12.5 km is taken.
        assertEquals(12.5, RouteParser.parse("起步 0.1km 后 12.5公里").distanceKm, 0);
    }

    @Test
    public void hoursMinutesFallBackToLabelledMinutesUnder72Hours() {
        assertEquals(8100L, (long) RouteParser.parse("2小时15分").durationSeconds);
        // 80 hours is too large, so the labelled 90 minutes give 5400 s.
        assertEquals(5400L, (long) RouteParser.parse("80小时 用时 90分钟").durationSeconds);
        // 5000 minutes is over 72 hours, so no duration is kept.
        assertNull(RouteParser.parse("耗时 5000分钟").durationSeconds);
        // 8130 s is 135.5 minutes, and the half minute rounds up to 2小时16分.
        assertEquals("2小时16分", RouteParser.formatDuration(8130L));
        assertEquals("—", RouteParser.formatDuration(0L));
    }

    @Test
    public void tollPatternsTriedInOrder() {
        assertEquals(56.0, RouteParser.parse("过路费 ¥56元").toll, 0);
        assertEquals(0.0, RouteParser.parse("高速费 0元").toll, 0);
        assertEquals(32.0, RouteParser.parse("￥32 高速费").toll, 0);
        assertEquals(45.0, RouteParser.parse("128公里 羊45").toll, 0);
        // The amount 200000 is passed over and the later 半30 gives 30.
        assertEquals(30.0, RouteParser.parse("收费 200000 元 56公里 半30").toll, 0);
        assertNull(RouteParser.parse("128公里").toll);
        // The 收费 inside 少收费 yields nothing, and the later 过路费 56元 gives 56.
        assertEquals(56.0, RouteParser.parse("少收费 2小时 128公里 过路费 56元").toll, 0);
    }

    @Test
    public void labelOrderDecidesNotPosition() {
        // 推荐 comes first in the text, yet 不走高速 wins.
        assertEquals("不走高速", RouteParser.parse("推荐 不走高速").routeLabel);
        assertEquals("高德推荐", RouteParser.parse("高德推荐").routeLabel);
        assertEquals("高德货车路线", RouteParser.parse("").routeLabel);
    }

    @Test
    public void commasBecomeSpacesAndSplitNumbers() {
        RouteResult result = RouteParser.parse("总里程：1,280公里，预计时长\n\n  45分钟");
        // The comma becomes a space and splits 1,280 into 1 and 280, so 280 km is read.
        assertEquals(280.0, result.distanceKm, 0);
        assertEquals(2700L, (long) result.durationSeconds);
        // The full-width colon becomes ASCII, and runs of blanks and newlines collapse to one
        // space.
        assertEquals("总里程:1 280公里 预计时长 45分钟", result.rawText);
    }
}
