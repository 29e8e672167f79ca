/*
 * Holds one permission check outcome: an overall granted flag plus the granted and denied
 * permission names, which the game's listener receives.
 */
package com.norvilix.lib.tedpermission;

public class PermissionResultData {
    public boolean granted;
    public String[] grantedPermissions;
    public String[] deniedPermissions;

    public PermissionResultData(boolean granted, String[] grantedPermissions, String[] deniedPermissions) {
        this.granted = granted;
        this.grantedPermissions = grantedPermissions;
        this.deniedPermissions = deniedPermissions;
    }
}
