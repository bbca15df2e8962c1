/*
 * Sends a path to CropActivity in draft mode and returns the draft id the activity reports back.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.bean.jump.CropConfig
import com.dalrivio.veflow.bean.type.CropType
import com.dalrivio.veflow.ui.activity.CropActivity

class FlowPathContracts : ActivityResultContract<String, Long?>() {
	override fun createIntent(context: Context, input: String): Intent {
		return CropActivity.createIntent(context, CropConfig(CropType.FUNC_DRAFT, input))
	}

	override fun parseResult(resultCode: Int, intent: Intent?): Long? {
		// Null if no intent came back; -1 if the intent lacks the draft_id extra.
		return intent?.getLongExtra(DRAFT_ID, -1L)
	}

	companion object {
		/** 草稿id */
		private const val DRAFT_ID = "draft_id"

		/**
		 * Counterpart of parseResult: wraps a draft id under the same key for setResult.
		 */
		fun getIntent(draftId: Long): Intent {
			return Intent().apply {
				putExtra(DRAFT_ID, draftId)
			}
		}
	}
}
