/*
 * Builds a single text screen from the intent that launched the activity. A link is tried first as
 * a calibration link, then as a pair link, and is reported as invalid only if both reject it.
 * Shared text becomes one route summary line. The session and pairing state kept by SessionStore
 * is then appended, so it shows even when this launch brought nothing new.
 */
package net.valnenia.freightassistant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

/**
 * Takes a calibration or pairing link, or route text shared to the app, and shows what is stored.
 */
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionStore store = new SessionStore(this);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        Uri link = intent.getData();
        // Because of short-circuiting, savePairLink runs only after saveFromDeepLink has returned
        // false.
        if (link != null && !store.saveFromDeepLink(link) && !store.savePairLink(link)) text.append("链接无效：").append(link).append('\n');
        String shared = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (shared != null) {
            RouteResult route = RouteParser.parse(shared);
            text.append(route.routeLabel).append(" · ")
                    .append(route.distanceKm == null ? "—" : String.format(Locale.CHINA, "%.1f公里", route.distanceKm))
                    .append(" · ").append(RouteParser.formatDuration(route.durationSeconds));
            if (route.toll != null) text.append(String.format(Locale.CHINA, " · 过路费%.2f元", route.toll));
            text.append('\n');
        }
        // The store is read after the link is handled, so a link accepted on this launch shows at
        // once.
        if (store.hasSession()) text.append("校准会话：").append(store.id()).append('\n');
        if (store.hasPairLink()) text.append("配对码：").append(store.pairingCode()).append("，等待配对\n");
        if (text.length() == 0) text.append("尚未打开会话");
        TextView view = new TextView(this);
        // Each part ends in a newline, and trim drops the last one.
        view.setText(text.toString().trim());
        setContentView(view);
    }
}
