/*
 * Acts as the user opening the app. An input that starts with the app scheme becomes a VIEW intent
 * with the BROWSABLE category. Any other input becomes a SEND intent that carries plain text. The
 * package manager resolves the intent against the manifest, and Robolectric takes the matching
 * activity through setup. The text of its first content view is returned.
 */
package net.valnenia.freightassistant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the phone: each input of -Dopen (split on ||) is a tapped freightassistant:// link or text
 * shared to the app. Run with: mvn -q test -Dtest=Phone -Dopen='...'
 */
@RunWith(RobolectricTestRunner.class)
public final class Phone {
    @Test
    public void open() throws Exception {
        // Without -Dopen the property is empty, so the loop sees one blank input and prints
        // nothing.
        for (String input : System.getProperty("open", "").split("\\|\\|")) {
            if (input.trim().isEmpty()) continue;
            System.out.println("> " + input + "\n" + screen(input.trim()) + "\n");
        }
    }

    static String screen(String input) throws Exception {
        Intent intent = input.startsWith("freightassistant://")
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(input)).addCategory(Intent.CATEGORY_BROWSABLE)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, input);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // When no intent filter matches, the result is returned as text instead of failing the
        // run.
        if (info == null) return "(no activity takes it)";
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the activity's only content view is a TextView, as MainActivity sets up.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
