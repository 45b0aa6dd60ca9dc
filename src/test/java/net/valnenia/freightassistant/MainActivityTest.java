/*
 * Drives the activity through Phone.screen, which resolves each input against the manifest. All
 * calls share one application, so the session saved by the second link still appears after the
 * shared route text.
 */
package net.valnenia.freightassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    @Test
    public void linksAndSharedTextReachTheScreenThroughTheManifest() throws Exception {
        // A session id as short as "short" fails both link parsers, so the screen opens with the
        // invalid-link line.
        assertTrue(Phone.screen("freightassistant://calibration?session=short&token=0123456789abcdef").startsWith("链接无效"));
        assertEquals("校准会话：ABCDEF123456", Phone.screen("freightassistant://calibration?session=ABCDEF123456&token=0123456789abcdef"));
        assertTrue(Phone.screen("freightassistant://pair?pairing=PAIR12345678&code=654321").contains("配对码：654321"));
        // 95 minutes is formatted as 1小时35分, and the toll gets two decimals.
        assertTrue(Phone.screen("高速优先 总里程 128公里 预计时长 95分钟 过路费 56元")
                .startsWith("高速优先 · 128.0公里 · 1小时35分 · 过路费56.00元\n校准会话：ABCDEF123456"));
    }
}
