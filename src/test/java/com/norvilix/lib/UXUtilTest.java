/*
 * Tests UXUtil's app-information helpers, package lookups and process-state checks against the
 * test application. checkIntalledPackage(app) runs before each test. The name-only lookups later
 * take no Context, so they follow that call. The process checks read a shadow ActivityManager list
 * with one entry, whose importance and name are changed in place between assertions.
 */
package com.norvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UXUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void readPackages() {
        // Runs first; the single-argument lookups in installedAndLaunchablePackages are given no
        // Context of their own.
        UXUtil.checkIntalledPackage(app);
    }

    @Test
    public void appLabelIconPackageAndInfo() {
        assertEquals("Norvilix", UXUtil.getAppDisplayName(app));
        assertTrue(UXUtil.getAppDisplayIcon(app) instanceof BitmapDrawable);
        assertEquals("com.norvilix.lib", UXUtil.getAppPackageName(app));
        assertEquals("com.norvilix.lib", UXUtil.getApplicationInfo(app).packageName);
    }

    @Test
    public void installedAndLaunchablePackages() {
        assertTrue(UXUtil.checkIntalledPackage("com.norvilix.lib"));
        assertFalse(UXUtil.checkIntalledPackage("com.example.absent"));
        // checkAvailablePackage matches by the app label Norvilix, whereas checkIntalledPackage
        // matches by package name.
        assertTrue(UXUtil.checkAvailablePackage("Norvilix"));
        assertFalse(UXUtil.checkAvailablePackage("Absent"));

        assertFalse(UXUtil.openAvailablePackage(app, "Absent"));
        // Opening by label starts the package's launcher entry, UnityAndroidManager with the
        // LAUNCHER category.
        assertTrue(UXUtil.openAvailablePackage(app, "Norvilix"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityAndroidManager.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void foregroundBackgroundOrRunningAtAll() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The list holds this one object, so later edits to its fields take effect without setting
        // the list again.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // In the foreground, isRunningApp is true and isBackgroundgApp false, while isBackRunApp
        // is true.
        assertTrue(UXUtil.isRunningApp(app));
        assertFalse(UXUtil.isBackgroundgApp(app));
        assertTrue(UXUtil.isBackRunApp(app));

        // With background importance the first two flip, and isBackRunApp stays true, so it
        // reports either state.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        assertFalse(UXUtil.isRunningApp(app));
        assertTrue(UXUtil.isBackgroundgApp(app));
        assertTrue(UXUtil.isBackRunApp(app));

        // Once no process carries this package name, isBackRunApp turns false.
        process.processName = "com.example.other";
        assertFalse(UXUtil.isBackRunApp(app));
    }
}
