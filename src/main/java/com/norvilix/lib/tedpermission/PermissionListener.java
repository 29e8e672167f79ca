/*
 * Callback pair through which a permission check reports either full grant or the permissions
 * still denied.
 */
package com.norvilix.lib.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
