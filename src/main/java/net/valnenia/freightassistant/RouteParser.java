/*
 * Extracts distance in kilometres, duration in seconds, a toll and a route label from free-form
 * route text into a RouteResult. parse normalizes the text once and passes it to each finder,
 * which returns null when nothing plausible is found; pickBest chooses among several parses.
 */
package net.valnenia.freightassistant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RouteParser {
    /**
     * Group 1 is a number of up to four integer digits, found within 18 non-digits after a
     * distance keyword and before a kilometre unit.
     */
    private static final Pattern LABELLED_DISTANCE = Pattern.compile(
            "(?:总里程|路线里程|预计里程|全程|距离|里程)[^0-9]{0,18}(\\d{1,4}(?:\\.\\d+)?)\\s*(?:公里|千米|km)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DISTANCE = Pattern.compile(
            "(\\d{1,4}(?:\\.\\d+)?)\\s*(?:公里|千米|km)", Pattern.CASE_INSENSITIVE);
    private static final Pattern HOURS_MINUTES = Pattern.compile(
            "(\\d{1,2})\\s*(?:小时|时)\\s*(?:(\\d{1,2})\\s*(?:分钟|分))?");
    private static final Pattern MINUTES = Pattern.compile(
            "(?:预计时长|用时|耗时|时长)[^0-9]{0,12}(\\d{1,4})\\s*(?:分钟|分|min)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Patterns are tried in order; the lookbehind keeps the 少收费 route label from reading as a toll
     * keyword.
     */
    private static final Pattern[] TOLL_PATTERNS = {
            Pattern.compile("(?:过路费|高速费|通行费|收费金额|预估收费|(?<!少)收费)[^0-9]{0,20}[¥￥]?\\s*(\\d{1,6}(?:\\.\\d+)?)\\s*(?:元)?"),
            Pattern.compile("[¥￥]\\s*(\\d{1,6}(?:\\.\\d+)?)[^\\n]{0,10}(?:过路费|高速费|通行费)"),
            Pattern.compile("\\d{1,4}(?:\\.\\d+)?\\s*(?:公里|千米|km)[^0-9]{0,10}[¥￥羊半]\\s*(\\d{1,6}(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE)
    };

    private RouteParser() {}

    static RouteResult parse(String rawText) {
        String text = normalize(rawText);
        RouteResult result = new RouteResult();
        result.rawText = text;
        result.distanceKm = findDistance(text);
        result.durationSeconds = findDuration(text);
        result.toll = findToll(text);
        result.routeLabel = findRouteLabel(text);
        return result;
    }

    /**
     * allText is added last, so the list is never empty: with preferred [A, B] where only B has
     * distance and duration, B wins; if none has both, the allText parse is returned.
     */
    static RouteResult pickBest(List<String> preferredTexts, String allText) {
        List<RouteResult> candidates = new ArrayList<>();
        if (preferredTexts != null)
            for (String text : preferredTexts) candidates.add(parse(text));
        candidates.add(parse(allText));
        for (RouteResult candidate : candidates) if (candidate.hasCoreRoute()) return candidate;
        return candidates.get(candidates.size() - 1);
    }

    private static String normalize(String value) {
        return (value == null ? "" : value)
                .replace('，', ' ').replace(',', ' ').replace('：', ':')
                .replaceAll("\\s+", " ").trim();
    }

    /**
     * A labelled distance wins even when it lies outside 0.2 to 5000 km and so yields null; only
     * without a label are bare figures tried until one fits.
     */
    private static Double findDistance(String text) {
        Matcher labelled = LABELLED_DISTANCE.matcher(text);
        if (labelled.find()) return plausible(labelled.group(1), 0.2, 5000.0);
        Matcher matcher = DISTANCE.matcher(text);
        while (matcher.find()) {
            Double value = plausible(matcher.group(1), 0.2, 5000.0);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * 2小时30分 gives (2*60+30)*60 = 9000 seconds; over 72 hours or 60 or more minutes falls through
     * to a labelled minute count, accepted from 1 to 4320.
     */
    private static Long findDuration(String text) {
        Matcher hours = HOURS_MINUTES.matcher(text);
        if (hours.find()) {
            long h = Long.parseLong(hours.group(1));
            long m = hours.group(2) == null ? 0 : Long.parseLong(hours.group(2));
            if (h <= 72 && m < 60) return (h * 60 + m) * 60;
        }
        Matcher minutes = MINUTES.matcher(text);
        if (minutes.find()) {
            long value = Long.parseLong(minutes.group(1));
            if (value > 0 && value <= 4320) return value * 60;
        }
        return null;
    }

    /**
     * Only each pattern's first match is checked; an out-of-range amount moves on to the next
     * pattern.
     */
    private static Double findToll(String text) {
        for (Pattern pattern : TOLL_PATTERNS) {
            Matcher match = pattern.matcher(text);
            if (match.find()) {
                Double value = plausible(match.group(1), 0, 100000);
                if (value != null) return value;
            }
        }
        return null;
    }

    /**
     * The first contained label in array order wins, so longer labels are found before the bare 推荐
     * they contain.
     */
    private static String findRouteLabel(String text) {
        String[] labels = {"不走高速", "高速优先", "少收费", "躲避拥堵", "高德推荐", "时间短", "时间长", "推荐"};
        for (String label : labels) if (text.contains(label)) return label;
        return "高德货车路线";
    }

    private static Double plausible(String raw, double min, double max) {
        try {
            double value = Double.parseDouble(raw);
            return value >= min && value <= max ? value : null;
        } catch (NumberFormatException ignored) { return null; }
    }

    /**
     * 5430 seconds is 90.5 minutes, rounded to 91 and shown as 1小时31分; null or non-positive input
     * gives a dash.
     */
    static String formatDuration(Long seconds) {
        if (seconds == null || seconds <= 0) return "—";
        long minutes = Math.round(seconds / 60.0);
        return String.format(Locale.CHINA, "%d小时%d分", minutes / 60, minutes % 60);
    }
}
