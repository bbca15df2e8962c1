// Stand-in for XXPermissions (not served here): a headless fragment that asks the system for permissions and
// hands the result to the interceptor.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    private static int nextRequestCode = 1;

    private List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private int requestCode;

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor,
                              OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        // Codes here count up from 1 within 8 bits, whereas XXPermissions draws each one at
        // random.
        fragment.requestCode = nextRequestCode++ & 0xFF;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission" + fragment.requestCode)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestCode > 0) {
            int code = requestCode;
            requestCode = 0;
            // Every name goes into one plain runtime request; unlike XXPermissions, special
            // permissions get no settings page of their own here.
            requestPermissions(permissions.toArray(new String[0]), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] results) {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(names[i]);
        }
        if (activity != null && interceptor != null) {
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
            }
            if (!denied.isEmpty()) {
                boolean doNotAskAgain = false;
                for (String name : denied) {
                    if (!activity.shouldShowRequestPermissionRationale(name)) doNotAskAgain = true;
                }
                interceptor.deniedPermissionRequest(activity, permissions, denied, doNotAskAgain, callback);
            }
            interceptor.finishPermissionRequest(activity, permissions, false, callback);
        }
        if (activity != null) {
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
