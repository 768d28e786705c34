/*
 * Checks under Robolectric that the merged manifest declares WXEntryActivity as exported, and that
 * building it through create, start and resume leaves it running rather than finishing.
 */
package com.dornenix.qn.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void declaredExportedAndStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Flag 0 asks for no extra metadata; an undeclared activity makes getActivityInfo throw
        // NameNotFoundException, which fails the test.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
        assertTrue(info.exported);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
