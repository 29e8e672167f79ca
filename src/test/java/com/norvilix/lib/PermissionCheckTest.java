/*
 * Robolectric tests of the permission flow as the game drives it. PermissionCheck.checkPermissions
 * asks for CAMERA and RECORD_AUDIO, and the answer lands in a field set by the listener given to
 * Init. Each test first launches UnityAndroidManager, because the request activity is started from
 * it. The shadow grant state is then set before and after the simulated system answer. Three
 * outcomes are covered: everything already granted, the rest granted after asking, and a refusal
 * answered through the Settings button.
 */
package com.norvilix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.norvilix.lib.tedpermission.PermissionResultData;
import com.norvilix.lib.tedpermission.PermissionResultListener;
import com.norvilix.lib.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String RATIONALE = "The camera and microphone record the scene.";

    private final Application app = RuntimeEnvironment.getApplication();
    private UnityAndroidManager activity;
    private final PermissionCheck permissionCheck = new PermissionCheck();
    /**
     * Stays null until the listener fires, which lets tests assert that no answer has arrived yet.
     */
    private PermissionResultData result;

    @Before
    public void launchAndInit() {
        // Launched before Init so the started request intent can be read from this activity.
        activity = UnityAndroidManagerTest.launch(null).get();
        permissionCheck.Init(new PermissionResultListener() {
            @Override
            public void onResult(PermissionResultData data) {
                result = data;
            }
        });
    }

    /**
     * A click only posts dialog work to the main looper; idling it runs the click handler before
     * the assertions.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the game asks; the rationale shows, and its button asks the system for what is not yet granted
    private TedPermissionActivity askThroughRationale(String... expectedRequest) {
        permissionCheck.checkPermissions(RATIONALE, new String[]{CAMERA, AUDIO});
        // Robolectric records started activities without running them, so the request intent is
        // replayed by hand.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // setup() runs onCreate, which picks up the pending request and shows the rationale
        // dialog.
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RATIONALE, shadowOf(rationale).getMessage());
        assertEquals("OK", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(result);
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        // expectedRequest holds only what was not already granted: with CAMERA granted beforehand
        // it is just AUDIO.
        assertArrayEquals(expectedRequest, shadowOf(ted).getLastRequestedPermission().requestedPermissions);
        return ted;
    }

    @Test
    public void alreadyGrantedAnswersAtOnce() {
        shadowOf(app).grantPermissions(CAMERA, AUDIO);
        permissionCheck.checkPermissions(RATIONALE, new String[]{CAMERA, AUDIO});

        // Nothing is started when every permission is already held; the answer arrives
        // synchronously.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(result.granted);
        assertArrayEquals(new String[]{CAMERA, AUDIO}, result.grantedPermissions);
        assertEquals(0, result.deniedPermissions.length);
    }

    @Test
    public void requestThenGranted() {
        shadowOf(app).grantPermissions(CAMERA);
        TedPermissionActivity ted = askThroughRationale(AUDIO);

        // Granted before the callback, because the activity reads the live grant state instead of
        // the results passed in.
        shadowOf(app).grantPermissions(AUDIO);
        ted.onRequestPermissionsResult(10, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(ted.isFinishing());
        assertTrue(result.granted);
        assertArrayEquals(new String[]{CAMERA, AUDIO}, result.grantedPermissions);
    }

    @Test
    public void refusedShowsDeniedDialogWithSettingsButton() {
        TedPermissionActivity ted = askThroughRationale(CAMERA, AUDIO);

        // After this, only CAMERA is missing, so it alone is reported as denied.
        shadowOf(app).grantPermissions(AUDIO);
        shadowOf(app).denyPermissions(CAMERA);
        ted.onRequestPermissionsResult(10, new String[]{CAMERA, AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        // The message and button labels come from the same resource strings that
        // SystemPropertyTest reads.
        assertEquals("The permission was refused. You can turn it on in Settings.", shadowOf(denied).getMessage());
        assertEquals("Close", denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Settings", denied.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No answer is reported until a button of the denied dialog is clicked.
        assertNull(result);

        click(denied, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(ted).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.norvilix.lib", settings.getDataString());
        assertFalse(result.granted);
        assertArrayEquals(new String[]{CAMERA}, result.deniedPermissions);
        // On refusal the result lists no granted permissions, even though AUDIO was granted.
        assertEquals(0, result.grantedPermissions.length);
    }
}
