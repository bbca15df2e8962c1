// Stand-in for XXPermissions (not served here): the result of the settings page opened for denied permissions.
package com.hjq.permissions;

public interface OnPermissionPageCallback {
    void onGranted();

    void onDenied();
}
