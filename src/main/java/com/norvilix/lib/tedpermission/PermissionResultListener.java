package com.norvilix.lib.tedpermission;

// Implemented by the game's C# side and handed to PermissionCheck.Init
public interface PermissionResultListener {
    void onResult(PermissionResultData result);
}
