// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, JitPack only, not served here): the
// request builder and the permission checks that the app calls, over the platform's permission API.
package com.hjq.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    /**
     * Only five permissions count as special here; the library's list also holds others, such as
     * the usage-stats and notification-policy permissions.
     */
    private static final List<String> SPECIAL = Arrays.asList(
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.WRITE_SETTINGS",
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.SCHEDULE_EXACT_ALARM");

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) permissions.addAll(Arrays.asList(group));
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** Already granted: the callback hears it at once; else the interceptor launches the request. */
    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor hooks = interceptor != null ? interceptor : new IPermissionInterceptor() { };
        if (isGranted(activity, permissions)) {
            hooks.grantedPermissionRequest(activity, permissions, permissions, true, callback);
            hooks.finishPermissionRequest(activity, permissions, true, callback);
        } else {
            // Special permissions go through the same runtime request as the rest here; the
            // library instead sends them to their own system settings pages.
            hooks.launchPermissionRequest(activity, permissions, callback);
        }
    }

    public static boolean isSpecial(String permission) {
        return SPECIAL.contains(permission);
    }

    public static boolean isGranted(Context context, String permission) {
        if ("android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || isExternalStorageManager(context);
        }
        if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        if ("android.permission.WRITE_SETTINGS".equals(permission)) {
            return Settings.System.canWrite(context);
        }
        // REQUEST_INSTALL_PACKAGES and SCHEDULE_EXACT_ALARM fall through to this plain runtime
        // check, unlike the library, which asks the package manager and the alarm manager.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The all-files access that Environment.isExternalStorageManager() reports, read from its app-op as the
     * device does; that method first looks up the primary storage volume, which a host without one lacks.
     */
    private static boolean isExternalStorageManager(Context context) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkSelfPermission("android.permission.MANAGE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) denied.add(permission);
        }
        return denied;
    }

    /** Opens this app's settings page; on return the callback hears whether the permissions are now granted. */
    @SuppressWarnings("deprecation")
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PageFragment fragment = new PageFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "permissionPage").commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    public static final class PageFragment extends android.app.Fragment {
        private List<String> permissions = new ArrayList<>();
        private OnPermissionPageCallback callback;
        private boolean started;

        @Override
        public void onResume() {
            super.onResume();
            if (!started) {
                started = true;
                // This stub always opens the app's details page; the library picks the settings
                // page that matches the denied permission, such as the overlay page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivityForResult(intent, 1025);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Activity activity = getActivity();
            if (activity == null) return;
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            if (isGranted(activity, permissions)) callback.onGranted();
            else callback.onDenied();
        }
    }
}
