// Stand-in (not the real engine): the native surface layer's set-up (its JNI library can't be loaded here). There is
// no native surface code to set up; it notes the application it was set up for.
package com.alvaza.utils.internal;

import android.content.Context;

public class SurfaceSupport {
    private static Context appContext;

    public static void init(Context context, Object config) {
        appContext = context.getApplicationContext();
    }
}
