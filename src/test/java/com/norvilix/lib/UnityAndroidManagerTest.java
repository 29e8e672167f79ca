/*
 * Tests UnityAndroidManager, the game's host activity, across launch, intents that arrive while it
 * runs, and its helpers for shortcuts, spinners, toasts, mail, restart and system UI. launch()
 * builds the activity from the package's launch intent, optionally adding extras. The other test
 * classes share launch() to get a running host. Results are read from Robolectric shadows: started
 * activities and services, broadcasts, dialogs, toasts, and the Unity log written by
 * UnityPlayer.UnitySendMessage.
 */
package com.norvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // launched as Android's launcher does, with the extras that the launching intent carries
    static ActivityController<UnityAndroidManager> launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to UnityAndroidManager with the LAUNCHER category, as
        // UXUtilTest also shows.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only extras are added; the action, category and component stay those of the launch
        // intent.
        if (extras != null) intent.putExtras(extras);
        // setup() drives the activity through create, start and resume, so tests get a fully
        // running host.
        return Robolectric.buildActivity(UnityAndroidManager.class, intent).setup();
    }

    @Test
    public void launchLoadsPropertiesKeepsScreenOnAndIsTheInstance() {
        UnityAndroidManager activity = launch(null).get();

        // Instance() returns the launched activity, and UnityPlayer records the same one as
        // currentActivity.
        assertSame(activity, UnityAndroidManager.Instance());
        assertSame(activity, UnityPlayer.currentActivity);
        // The launch loads SystemProperty, so its progress message is already set here.
        assertEquals("Loading...", SystemProperty._progress_message);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Without an alarm extra, isCall is false.
        assertFalse(activity.isCall());
    }

    @Test
    public void launchFromLocalNotificationOrAnotherActivityKeepsItsExtras() {
        // Extras as a local notification delivers them: the alarm flag makes isCall true, and
        // actionId comes back as the contents id.
        Intent alarm = new Intent().putExtra("alarm", true).putExtra("id", 3)
                .putExtra("gameObject", "Alarm").putExtra("handlerMethod", "OnAlarm").putExtra("actionId", "contents-7");
        UnityAndroidManager activity = launch(alarm).get();
        assertTrue(activity.isCall());
        assertEquals("contents-7", activity.getContentsId());

        // A launch from another activity passes ContentsFileName, which is exposed as the AR
        // contents file name.
        activity = launch(new Intent().putExtra("ContentsFileName", "scene.ar")).get();
        assertEquals("scene.ar", activity.getArContentsFileName());
    }

    @Test
    public void newIntentSendsAlarmToUnityOrForwardsPushMessage() {
        ActivityController<UnityAndroidManager> controller = launch(null);
        // Cleared after launch so index 0 holds the message caused by newIntent.
        ShadowLog.clear();
        controller.newIntent(new Intent().putExtra("alarm", true)
                .putExtra("gameObject", "Alarm").putExtra("handlerMethod", "OnAlarm").putExtra("actionId", "contents-7"));
        // An alarm intent becomes UnitySendMessage(gameObject, handlerMethod, actionId), logged
        // here as Alarm.OnAlarm: contents-7.
        assertEquals("Alarm.OnAlarm: contents-7", ShadowLog.getLogsForTag("Unity").get(0).msg);

        // An intent carrying a message extra is instead forwarded to MessageForwardingService with
        // the RECEIVE action and its extras intact.
        controller.newIntent(new Intent().putExtra("message", "hello"));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("message"));
    }

    @Test
    public void shortcutIconIsBroadcastOnce() {
        UnityAndroidManager activity = launch(null).get();
        assertFalse(activity.isExistShortcutIcon());

        activity.createShortcutIcon(true);
        // The second call sends nothing once a shortcut exists, so exactly one broadcast is
        // recorded.
        activity.createShortcutIcon(true);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent shortcut = broadcasts.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Norvilix", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);
        // The shortcut's intent launches UnityAndroidManager itself.
        Intent launchIntent = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(UnityAndroidManager.class.getName(), launchIntent.getComponent().getClassName());
        assertTrue(activity.isExistShortcutIcon());
    }

    @Test
    public void spinnerAndToasts() {
        UnityAndroidManager activity = launch(null).get();

        // showSpinner(message, true) shows a ProgressDialog with that message; showSpinner(null,
        // false) dismisses the same dialog.
        activity.showSpinner("Downloading", true);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Downloading", shadowOf(spinner).getMessage());
        activity.showSpinner(null, false);
        assertFalse(spinner.isShowing());

        // The static toast with 1 as its second argument is centred; showToastMessage shows plain
        // text.
        UnityAndroidManager.showToast("centred", 1);
        assertEquals("centred", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        activity.showToastMessage("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailOpensChooser() {
        UnityAndroidManager activity = launch(null).get();
        // sendMail is static and starts a chooser titled by its third argument, wrapping an
        // ACTION_SEND intent with the subject and recipients.
        UnityAndroidManager.sendMail("Subject", "Body", "Send with", new String[]{"a@example.com"});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void restartRelaunchesAndSerialIsTheDevices() {
        UnityAndroidManager activity = launch(null).get();
        // restart starts this activity again with FLAG_ACTIVITY_CLEAR_TOP and finishes the current
        // one.
        activity.restart();

        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityAndroidManager.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // getSerial returns the device's Build serial, set here through the shadow.
        ShadowBuild.setSerial("SERIAL-42");
        assertEquals("SERIAL-42", UnityAndroidManager.getSerial());
    }

    @Test
    public void backIgnoredFocusHidesBarsAndWaitingDialog() {
        UnityAndroidManager activity = launch(null).get();

        // Back is swallowed, so the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Gaining focus sets the immersive flags; only those three bits are compared, since other
        // bits may also be set.
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, flags & immersive);

        // Dialog id 1 is a ProgressDialog showing the Processing message.
        activity.showDialog(1);
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("Processing...", shadowOf(waiting).getMessage());
    }
}
