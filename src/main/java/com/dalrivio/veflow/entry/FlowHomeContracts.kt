/*
 * Activity-result contract that opens HomeActivity with no input; parseResult always returns null,
 * so callers learn only that the screen closed.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.ui.activity.HomeActivity

/**
 * 描述：自定义Contracts
 */
class FlowHomeContracts : ActivityResultContract<Void?, Void?>() {
	override fun createIntent(context: Context, input: Void?) : Intent {
		return HomeActivity.createIntent(context)
	}

	override fun parseResult(resultCode: Int, intent: Intent?)  = null
}
