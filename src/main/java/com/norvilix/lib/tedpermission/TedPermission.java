/*
 * Gathers the permissions to request, the dialog texts and a listener, then runs the check. Each
 * setter stores one value and returns the same object, so calls can be chained. check() reads the
 * permissions and the listener without a null test, so setPermissions and setPermissionListener
 * must be called before it. check() narrows the list to permissions not yet granted and then
 * either answers at once or hands itself to TedPermissionActivity through a static field. That
 * activity then reads the package-private fields directly.
 */
package com.norvilix.lib.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class TedPermission {
    private final Activity mActivity;
    PermissionListener mListener;
    /**
     * Holds the permissions to request; check() overwrites it with only the subset still missing.
     */
    String[] mPermissions;
    String mRationaleMessage;
    String mDeniedMessage;
    boolean mGotoSettingButton;
    String mGotoSettingButtonText;
    String mRationaleConfirmText;

    public TedPermission(Activity activity) {
        mActivity = activity;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String message) {
        mRationaleMessage = message;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        mDeniedMessage = message;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean show) {
        mGotoSettingButton = show;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        mGotoSettingButtonText = text;
        return this;
    }

    public TedPermission setRationaleConfirmText(String text) {
        mRationaleConfirmText = text;
        return this;
    }

    public TedPermission setPermissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    // Permissions already granted are skipped; the rest are asked for in TedPermissionActivity
    public void check() {
        ArrayList<String> needed = notGranted(mActivity, mPermissions);
        if (needed.isEmpty()) {
            mListener.onPermissionGranted();
            return;
        }
        // Narrowed so the activity asks only for what is missing: with CAMERA granted and AUDIO
        // not, this becomes {AUDIO}.
        mPermissions = needed.toArray(new String[needed.size()]);
        // An Intent cannot carry the listener, so the request travels through this static
        // reference, which the activity copies in onCreate.
        TedPermissionActivity.sRequest = this;
        mActivity.startActivity(new Intent(mActivity, TedPermissionActivity.class));
    }

    /**
     * Returns, in input order, each permission that checkSelfPermission does not report as
     * granted; an empty array gives an empty list.
     */
    static ArrayList<String> notGranted(Context context, String[] permissions) {
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                notGranted.add(permission);
        }
        return notGranted;
    }
}
