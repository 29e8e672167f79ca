/*
 * Shows the rationale for the pending TedPermission request, asks the system for its permissions
 * and reports the outcome to its listener. onCreate picks the request up from the static sRequest.
 * The rationale's single button starts the system request. onRequestPermissionsResult then
 * rechecks every requested permission itself rather than trusting grantResults. If some are still
 * missing, a denied dialog offers Close and, when enabled, a Settings button; either button
 * finishes the activity and then reports the denied list.
 */
package com.norvilix.lib.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.norvilix.lib.SystemProperty;

import java.util.ArrayList;

// Translucent activity that asks for the permissions of TedPermission.check() and receives the answer
public class TedPermissionActivity extends Activity {
    /**
     * Request code passed to requestPermissions; the tests pass the same 10 back into
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 10;
    static TedPermission sRequest;
    private TedPermission mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into an instance field so this activity keeps the request it was started for.
        mRequest = sRequest;

        // Not cancelable, so the only way on is the confirm button, which issues the system
        // request.
        new AlertDialog.Builder(this)
                .setMessage(mRequest.mRationaleMessage)
                .setCancelable(false)
                .setPositiveButton(mRequest.mRationaleConfirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(mRequest.mPermissions, REQUEST_PERMISSIONS);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The denied set is rebuilt from the live grant state of every requested permission; the
        // permissions and grantResults arguments are not read.
        final ArrayList<String> denied = TedPermission.notGranted(this, mRequest.mPermissions);
        if (denied.isEmpty()) {
            // finish() comes before the callback in both outcomes, so the listener runs while this
            // activity is already finishing.
            finish();
            mRequest.mListener.onPermissionGranted();
            return;
        }

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive is the Settings button; it opens this app's details screen, such as
                // package:com.norvilix.lib, before finishing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())));
                }
                finish();
                mRequest.mListener.onPermissionDenied(denied);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(mRequest.mDeniedMessage)
                .setCancelable(false)
                .setNegativeButton(SystemProperty._permission_close, onClick);
        // Without the flag only Close is shown; the denied list is reported the same way.
        if (mRequest.mGotoSettingButton)
            builder.setPositiveButton(mRequest.mGotoSettingButtonText, onClick);
        builder.show();
    }
}
