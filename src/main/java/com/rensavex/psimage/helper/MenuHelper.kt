/*
 * Maps menu positions to chains of activity-result launchers registered on a fragment. Album
 * pickers feed image editors, a flow picker feeds a path-to-id contract and then an id-based
 * editor, and a camera capture feeds a card contract. Each chain ends in onResult, which resolves
 * the returned path, refreshes system media and shows a toast chosen by file extension.
 * initRegisterContract must run before click: every launcher starts null and is used through safe
 * calls, so an unregistered one makes a click do nothing. click writes mFun before launching the
 * album, and the album callback reads it to choose the editor.
 */
package com.rensavex.psimage.helper

import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import com.lannovo.album.api.AlbumContracts
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.api.ActivityResultContract.CardContract
import com.lannovo.api.ActivityResultContract.CardInput
import com.lannovo.api.ActivityResultContract.ImageEditEraseResultContract
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract
import com.lannovo.api.ActivityResultContract.ImageEditResultContract
import com.rensavex.psimage.activity.TemplateActivity
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.config.Configuration
import com.rensavex.psimage.util.ImageUtils
import com.alvaza.BaseVirtual
import com.dalrivio.camera.entry.CameraSdkInit
import com.alvaza.utils.UriUtils
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.FlowCallbackHolder
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * The configuration defaults to a fresh Configuration and is only read in click, for positions 1
 * and 101.
 */
class MenuHelper(private val fragment: BaseFragment, private val configuration: Configuration = Configuration()) {
    private var mEditPicContracts: ActivityResultLauncher<String>? = null
    private var mAlbumEditContracts: ActivityResultLauncher<Void>? = null
    private var mAlbumFlowhContracts: ActivityResultLauncher<Void>? = null
    private var mEditMainFuncContracts: ActivityResultLauncher<String>? = null
    private var mAlbumEditFuncContract: ActivityResultLauncher<Void>? = null
    private var mEditPicFuncContract: ActivityResultLauncher<ImageEditFunctionResultContract.Param>? = null
    private var mFlowPathContracts: ActivityResultLauncher<String>? = null
    private var mFlowIDContracts: ActivityResultLauncher<Long>? = null
    private var mCameraFaceContracts: ActivityResultLauncher<Void>? = null
    private var mCardContracts: ActivityResultLauncher<CardInput>? = null

    /**
     * The album callback acts only when this is above zero. The value of erase sends the pick to
     * the erase contract, and any other positive value is passed to the function editor. It keeps
     * its last value after use.
     */
    private var mFun = 0
    /**
     * Keeps the path picked for erase so the original file can still be edited if the erase result
     * comes back empty.
     */
    private var mFile: String? = null
    /**
     * A fixed size sent with every camera result in CardInput.
     */
    private val mCardSize = BaseVirtual.Size(413, 579)

    /**
     * A value of mFun that picks the erase route instead of the function editor.
     */
    private val erase = 100

    /**
     * The lambdas read the other launcher fields only when a result arrives, so the assignment
     * order inside this method does not matter. AndroidX requires registerForActivityResult to be
     * called before the fragment is created.
     */
    fun initRegisterContract() {
        // 开始编辑
        mAlbumEditContracts = fragment.registerForActivityResult(AlbumContracts()) {
            // Only the first selected path is edited.
            if (!it.isNullOrEmpty()) mEditPicContracts?.launch(it[0])
        }
        //编辑回调
        mEditPicContracts =
            fragment.registerForActivityResult(ImageEditResultContract()) {
                onResult(it)
            }
        //基础启动美图功能
        mAlbumEditFuncContract = fragment.registerForActivityResult(AlbumContracts()) {
            if (!it.isNullOrEmpty()) {
                when {
                    mFun > 0 -> {
                        // For example, click(102) sets mFun to 100, which goes to the erase
                        // contract, while click(0) sets 3, which launches Param(path, 3).
                        if (mFun == erase) {
                            mFile = it[0]
                            mEditMainFuncContracts?.launch(it[0])
                        } else mEditPicFuncContract?.launch(
                            ImageEditFunctionResultContract.Param(
                                it[0],
                                mFun
                            )
                        )
                    }
                }
            }
        }
        //智能消除功能
        mEditMainFuncContracts = fragment.registerForActivityResult(ImageEditEraseResultContract()) {
            when {
                !TextUtils.isEmpty(it) -> editPic(it)
                // If erase returns an empty result, the file picked earlier is edited instead.
                !TextUtils.isEmpty(mFile) -> editPic(mFile)
            }
        }
        //效果启动
        mEditPicFuncContract = fragment.registerForActivityResult(ImageEditFunctionResultContract()) {
            onResult(it)
        }

        //底层图片选择页面契约对象
        mAlbumFlowhContracts = FlowCallbackHolder.getAlbumContract()?.let {
            fragment.registerForActivityResult(it) { list ->
                if (list != null && list.size > 0) mFlowPathContracts?.launch(list[0])
            }
        }

        //获取编辑工程id契约
        mFlowPathContracts =
            fragment.registerForActivityResult(FlowPathContracts()) {
                it?.let { id ->
                    if (id > 0) {
                        mFlowIDContracts?.launch(id)
                    }
                }
            }

        //底层编辑契约对象
        mFlowIDContracts = fragment.registerForActivityResult(FlowIDContracts()) {
            onResult(it)
        }
        //证件照契约对象
        mCardContracts =
            fragment.registerForActivityResult(CardContract()) {
                onResult(it)
            }
        //摄像头启动契约对象
        mCameraFaceContracts =
            CameraSdkInit.getCameraFaceContracts()?.let {
                fragment.registerForActivityResult(it)
                { list ->
                    if (list != null && list.size > 0)
                        mCardContracts?.launch(CardInput(list[0], mCardSize))
                }
            }
    }


    /**
     * A null path is dropped without starting the editor.
     */
    private fun editPic(path: String?) {
        if (path != null)
            mEditPicContracts?.launch(path)
    }

    /**
     * Prints the raw path and returns silently if it is null or cannot be resolved to an absolute
     * path.
     */
    fun onResult(path: String?) {
        println(path)
        if (path == null) return
        val fd =
            UriUtils.getAbsolutePath(fragment.requireContext(), path)
                ?: return
        println(fd)
        ImageUtils.refreshSystemMedia(fragment.requireContext(), fd)


        // The extension is the text after the last dot. For "/a/b.jpg" it is "jpg". With no dot,
        // lastIndexOf gives -1, so the whole path is compared and falls to the else case. Matching
        // is case-sensitive, so "JPG" also falls to else.
        val msg = when (fd.substring(fd.lastIndexOf(".") + 1)) {
            "png", "jpg", "jpeg", "gif", "webp" -> "图片已保存"
            "mp4" -> "视频已保存"
            else -> "文件已保存"
        }

        fragment.requireActivity()
            .toast(msg)

    }

    /**
     * Positions 9, 101 and the chain launchers act directly. Unlisted positions do nothing.
     */
    fun click(position: Int) {
        when (position) {
            0 -> {
                mFun = 3
                mAlbumEditFuncContract?.launch(null)
            }
            1 -> {
                // The config is set before launching so the flow picker starts with it.
                FlowSdkInit.setFlowConfig(configuration.initFlowConfig())
                mAlbumFlowhContracts?.launch(null)
            }
            2 -> {
                mCameraFaceContracts?.launch(null)
            }
            3 -> {
                mFun = 16
                mAlbumEditFuncContract?.launch(null)
            }
            4 -> {
                mFun = 4
                mAlbumEditFuncContract?.launch(null)
            }
            5 -> {
                mFun = 11
                mAlbumEditFuncContract?.launch(null)
            }
            6 -> {
                mFun = 8
                mAlbumEditFuncContract?.launch(null)
            }
            7 -> {
                mFun = 19
                mAlbumEditFuncContract?.launch(null)
            }
            8 -> {
                mFun = 13
                mAlbumEditFuncContract?.launch(null)
            }
            9 -> {
                fragment.requireActivity().startActivity<TemplateActivity>()
            }
            10 -> {
                mFun = 7
                mAlbumEditFuncContract?.launch(null)
            }
            11 -> {
                mFun = 17
                mAlbumEditFuncContract?.launch(null)
            }

            101 -> {
                // The album config is set before the plain edit picker is launched.
                AlbumSdkInit.setAlbumConfig(configuration.initAlbumConfig())
                mAlbumEditContracts?.launch(null)
            }
            102 -> {
                mFun = erase
                mAlbumEditFuncContract?.launch(null)
            }
            103 -> {

                mFun = 5
                mAlbumEditFuncContract?.launch(null)
            }
            104 -> {
                mFun = 6
                mAlbumEditFuncContract?.launch(null)
            }
        }

    }
}
