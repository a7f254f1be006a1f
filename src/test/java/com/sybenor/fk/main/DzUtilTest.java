/*
 * Checks that setting a badge count broadcasts the badge update action, naming the main activity,
 * with a total that builds up across calls on one instance and drops to 0 when 0 is passed. A
 * second instance is then checked with a count of 4.
 */
package com.sybenor.fk.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DzUtilTest {

    private int sendAndRead(DzUtil util, int badgeCount) {
        Application app = RuntimeEnvironment.getApplication();
        util.setBadgeCount(badgeCount);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is read; the broadcasts from earlier calls stay in the list.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        assertEquals("com.sybenor.fk.main.MainActivity", last.getStringExtra("badge_count_class_name"));
        // -1 is returned only if the count extra is missing.
        return last.getIntExtra("badge_count", -1);
    }

    @Test
    public void badgeCountBroadcastsRunningTotalAndZeroResetsIt() {
        DzUtil util = new DzUtil(RuntimeEnvironment.getApplication());
        // Worked totals: 3, then 3 + 2 = 5, then passing 0 broadcasts 0.
        assertEquals(3, sendAndRead(util, 3));
        assertEquals(5, sendAndRead(util, 2));
        assertEquals(0, sendAndRead(util, 0));
        assertEquals(4, sendAndRead(new DzUtil(RuntimeEnvironment.getApplication()), 4));
    }
}
