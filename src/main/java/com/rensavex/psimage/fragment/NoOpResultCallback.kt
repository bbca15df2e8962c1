/*
 * Provides one shared callback for String activity results that discards whatever result arrives.
 */
package com.rensavex.psimage.fragment

import androidx.activity.result.ActivityResultCallback

internal class NoOpResultCallback private constructor() : ActivityResultCallback<String?> {
    override fun onActivityResult(result: String?) {
        // Do nothing...
    }

    companion object {
        val INSTANCE = NoOpResultCallback()
    }
}
