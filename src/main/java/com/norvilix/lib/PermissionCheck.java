/*
 * Requests Android runtime permissions for the current Unity activity and passes the outcome to
 * one listener held in a static field. Init must be called first to register that listener.
 * checkPermissions stores the requested names, builds a callback that wraps each result in a
 * PermissionResultData, and posts the permission dialog setup to the UI thread.
 */
package com.norvilix.lib;

import android.app.Activity;
import android.util.Log;

import com.norvilix.lib.tedpermission.PermissionListener;
import com.norvilix.lib.tedpermission.PermissionResultData;
import com.norvilix.lib.tedpermission.PermissionResultListener;
import com.norvilix.lib.tedpermission.TedPermission;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PermissionCheck {
    private static final String TAG = PermissionCheck.class.getSimpleName();

    /**
     * This is overwritten on every checkPermissions call. The granted callback reads it only when
     * it fires, so a second request made before the first answer would report the second array.
     */
    public String[] _requestPermissions;
    /**
     * Static, so every instance reports to the listener set by the last Init. Results are silently
     * dropped while it is still null.
     */
    public static PermissionResultListener _resultListener = null;

    public void Init(final PermissionResultListener listener) {
        _resultListener = listener;

        Log.e(TAG, "permisssion result listener init!");
    }

    /**
     * The dialog texts come from SystemProperty fields, so SystemProperty.LoadProperty must have
     * run first or the messages passed here are null.
     */
    public void checkPermissions(final String permissionRationale, final String[] permissions) {
        final Activity activity = UnityPlayer.currentActivity;
        _requestPermissions = permissions;

        // 퍼미션 결과 처리 리스너
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (_resultListener != null) {
                    // On a grant, the whole requested array is reported as granted and the denied
                    // array is empty.
                    _resultListener.onResult( new PermissionResultData(true, _requestPermissions, new String[]{} ));
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Log.d(TAG, SystemProperty._permission_denied + ":" + deniedPermissions.toString());
                if (_resultListener != null) {
                    // On a denial, the granted array is empty and the denied list is copied into
                    // an array sized to the list.
                    _resultListener.onResult( new PermissionResultData(false, new String[]{}, deniedPermissions.toArray(new String[deniedPermissions.size()]))  );
                }
            }
        };

        // 퍼미션 요청 팝업 표기. 본문은 Main Thread에서 처리해야 하므로 activity에게 runOnUIThread 시킴.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The builder runs inside the runnable because the dialog must be shown from the
                // main thread.
                new TedPermission(activity)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(permissionRationale)
                        .setDeniedMessage(SystemProperty._permission_reject)
                        .setGotoSettingButton(true)
                        .setGotoSettingButtonText(SystemProperty._permission_setting)
                        .setRationaleConfirmText(SystemProperty._permission_confirm)
                        .setPermissions(_requestPermissions)
                        .check();
            }
        });
    }
}
