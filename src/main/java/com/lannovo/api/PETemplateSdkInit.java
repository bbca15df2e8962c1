package com.lannovo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * The template SDK's entry: the contract that opens the make-template screen on the picture being
 * edited; its result is true when a template was published.
 */
public class PETemplateSdkInit {
    private static final String MAKE_ACTIVITY = "com.lannovo.uisdk.ui.template.TemplateMakeActivity";

    public static ActivityResultContract<Void, Boolean> getContract() {
        return new ActivityResultContract<Void, Boolean>() {
            @Override
            public Intent createIntent(Context context, Void input) {
                return new Intent().setClassName(context, MAKE_ACTIVITY);
            }

            @Override
            public Boolean parseResult(int resultCode, Intent intent) {
                return resultCode == Activity.RESULT_OK;
            }
        };
    }
}
