// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, JitPack only, not served here): the
// permission group that the app asks for.
package com.hjq.permissions;

public final class Permission {
    public static final class Group {
        public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
