/*
 * Has no assertions, so it passes whenever the host activity gets through create, start and resume
 * without throwing.
 */
package com.norvilix.lib;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The start: launches UnityAndroidManager under Robolectric as the launcher does and prints its log.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void launch() {
        // ShadowLog also writes every log line to this stream, so the Unity and Android logs
        // appear in the test output.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(UnityAndroidManager.class, launch).setup();
    }
}
