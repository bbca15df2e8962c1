package com.rensavex.psimage.helper

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.api.ActivityResultContract.ImageEditEraseResultContract
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract
import com.lannovo.api.ActivityResultContract.ImageEditResultContract
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.ImageEditFunModel

/**
 * A home tool button's edit: the picked picture ([ImageEditFunModel.input]) opens in the image editor
 * on the tool that [ImageEditFunModel.funId] names (the button's id; 0 is the plain editor, the
 * de-watermark button the erase pen). The result is the saved picture's path, null without a save.
 */
class ImageEditFunResultContract : ActivityResultContract<ImageEditFunModel, String?>() {
    private var contract: ActivityResultContract<*, String?> = ImageEditResultContract()

    override fun createIntent(context: Context, input: ImageEditFunModel): Intent {
        val function = when (input.funId) {
            R.id.btn_graffiti -> ImageEditFunctionResultContract.FUN_GRAFFITI
            R.id.btn_adjust -> ImageEditFunctionResultContract.FUN_ADJUST
            R.id.btn_filter -> ImageEditFunctionResultContract.FUN_FILTER
            R.id.btn_blur -> ImageEditFunctionResultContract.FUN_BLUR
            R.id.btn_mask -> ImageEditFunctionResultContract.FUN_MASK
            R.id.btn_overlay -> ImageEditFunctionResultContract.FUN_OVERLAY
            R.id.btn_canvas -> ImageEditFunctionResultContract.FUN_CANVAS
            R.id.btn_text -> ImageEditFunctionResultContract.FUN_TEXT
            R.id.btn_koutu -> ImageEditFunctionResultContract.FUN_KOUTU
            R.id.btn_beauty -> ImageEditFunctionResultContract.FUN_BEAUTY
            R.id.btn_sky -> ImageEditFunctionResultContract.FUN_SKY
            else -> 0
        }
        return when {
            input.funId == R.id.btn_dewatermark -> ImageEditEraseResultContract()
                .also { contract = it }.createIntent(context, input.input)
            function != 0 -> ImageEditFunctionResultContract().also { contract = it }
                .createIntent(context, ImageEditFunctionResultContract.Param(input.input, function))
            else -> ImageEditResultContract().also { contract = it }.createIntent(context, input.input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        contract.parseResult(resultCode, intent)
}
