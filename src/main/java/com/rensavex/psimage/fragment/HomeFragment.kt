/*
 * Home screen that turns each tool button into a chain of activity-result launches: pick an image
 * from the album, hand it to an editing, transition or ID-photo screen, then react to what comes
 * back. All launchers are registered in onAttach, so their callbacks exist before any click, and
 * lazyLoad later binds the buttons that start them. Every button first goes through initSdkThen,
 * which applies the album, UI and export configuration before the launch runs. The edit path
 * shares one ImageEditFunModel: a click stores the function id, and the album result fills in the
 * input image before the editor opens.
 */
package com.rensavex.psimage.fragment

import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.bumptech.glide.Glide
import com.lannovo.album.api.AlbumContracts
import com.lannovo.album.api.AlbumSdk
import com.lannovo.api.ActivityResultContract.CardInput
import com.lannovo.api.SdkEntry
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.activity.ExportPreviewActivity
import com.rensavex.psimage.activity.MainActivity
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.config.PeConfigProvider
import com.rensavex.psimage.entity.ImageEditFunModel
import com.rensavex.psimage.helper.ImageEditFunResultContract
import com.rensavex.psimage.helper.MyCardContract
import com.rensavex.psimage.helper.TemplateListActivityResultContract
import com.rensavex.psimage.util.SdkInitHelper
import com.rensavex.psimage.view.HomeBanner
import com.alvaza.BaseVirtual
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import app.media.MediaUriResolver

class HomeFragment : BaseFragment() {

    /**
     * Builds the album, UI, export and flow configurations that are pushed to the SDKs before each
     * launch.
     */
    private val sdkConfig = PeConfigProvider()
    /**
     * One instance is reused for every edit launch, so funId and input keep the values of the last
     * click and the last picked image until they are overwritten.
     */
    private val editModel = ImageEditFunModel()

    /**
     * Every launcher is assigned in onAttach, and lazyLoad's listeners depend on that order,
     * because reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEditContract: ActivityResultLauncher<ImageEditFunModel>
    private lateinit var mTemplateListActivityResult: ActivityResultLauncher<Int>
    private lateinit var mAlbumActivityResultForEdit: ActivityResultLauncher<Void?>
    private lateinit var mFlowContracts: ActivityResultLauncher<String?>
    private lateinit var mFlowIDContracts: ActivityResultLauncher<Long>
    private lateinit var mAlbumActivityResultForFlow: ActivityResultLauncher<Void?>
    private lateinit var mCardContract: ActivityResultLauncher<CardInput>
    private lateinit var mCardAlbumActivityResultForEdit: ActivityResultLauncher<Void?>

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // 1、修图，相册
        mAlbumActivityResultForEdit = registerForActivityResult(AlbumContracts()) {
            // Only the first picked item is used, and a null or empty result ends the chain
            // without opening the editor.
            if (it != null && it.size > 0) {
                editModel.input = it[0]
                // mEditContract is assigned further down, which works because this callback only
                // runs after a pick, long after onAttach has returned.
                mEditContract.launch(editModel)
            }
        }

        // 1、修图
        mEditContract = registerForActivityResult(ImageEditFunResultContract()) {
            if (it != null) {
                // The editor's result is turned into a file path, and when that path is null or
                // empty nothing further happens.
                val path: String? = MediaUriResolver.toLocalPath(context, it)
                if (!path.isNullOrEmpty()) {
                    // VIP users only get a toast here, while everyone else is sent to the export
                    // preview with the resolved path.
                    if (UserManager.getInstance().isVip) {
                        // 已经是vip用户，保存到相册
                        Toast.makeText(requireActivity(), "图片已保存", Toast.LENGTH_SHORT).show()
                    } else {
                        ExportPreviewActivity.start(context, path);
                    }
                }
            }
        }

        // 2、模版列表
        mTemplateListActivityResult = registerForActivityResult(TemplateListActivityResultContract(),
            NoOpResultCallback.INSTANCE)
        // 3、转场
        mFlowContracts = registerForActivityResult(FlowPathContracts()) {
            // The path screen reports a Long id, so null, zero or negative ids stop the chain and
            // a positive one opens the id-based screen; for example 42 goes on while 0 does not.
            if (it != null && it > 0) {
                mFlowIDContracts.launch(it)
            }
        }
        // This is the last step of the transition chain, where any non-null result just shows the
        // saved toast.
        mFlowIDContracts = registerForActivityResult(FlowIDContracts()) {
            if (it != null) {
                Toast.makeText(requireActivity(), "图片已保存", Toast.LENGTH_SHORT).show()
            }
        }
        // This is the entry point of the transition chain (album pick, then path screen, then id
        // screen), and only the first picked item is forwarded.
        mAlbumActivityResultForFlow = registerForActivityResult(AlbumContracts()) {
            if (it != null && it.size > 0) {
                mFlowContracts.launch(it[0])
            }
        }
        // 4、证件照，相册、编辑页面
        mCardContract = registerForActivityResult(MyCardContract()) {
            if (it != null) {
                Toast.makeText(requireActivity(), "图片已保存", Toast.LENGTH_SHORT).show()
            }
        }
        mCardAlbumActivityResultForEdit = registerForActivityResult(AlbumContracts()) {
            if (it != null && it.size > 0) {
                // The picked image is paired with a fixed size of 295 by 413, so every ID-photo
                // request uses the same dimensions.
                mCardContract.launch(CardInput(it[0], BaseVirtual.Size(295, 413)))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Runs once the view exists, which requireView needs, and wires every home button; the
     * separate image views only call callOnClick on their matching button, so both share one
     * handler.
     */
    override fun lazyLoad() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_drawer).setOnClickListener {
            // mActivity comes from BaseFragment, and the drawer only opens when the host is
            // MainActivity; otherwise the click is ignored.
            val activity = mActivity
            if (activity is MainActivity) {
                activity.openDrawer()
            }
        }

        requireView().findViewById<HomeBanner>(R.id.home_banner).initBanner(this)
        // 修图
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_photo_edit)
            .setOnClickListener {
                // The general photo edit uses 0 as its function id, while each tool below stores
                // its own view id; the editor receives it through editModel on launch.
                editModel.funId = 0
                // funId is set before initSdkThen, so the value is already in place whenever the
                // deferred launch runs.
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_dewatermark)
            .setOnClickListener {
                editModel.funId = R.id.btn_dewatermark
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_graffiti)
            .setOnClickListener {
                editModel.funId = R.id.btn_graffiti
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_adjust)
            .setOnClickListener {
                editModel.funId = R.id.btn_adjust
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_filter)
            .setOnClickListener {
                editModel.funId = R.id.btn_filter
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_blur)
            .setOnClickListener {
                editModel.funId = R.id.btn_blur
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_mask)
            .setOnClickListener {
                editModel.funId = R.id.btn_mask
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_overlay)
            .setOnClickListener {
                editModel.funId = R.id.btn_overlay
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_canvas)
            .setOnClickListener {
                editModel.funId = R.id.btn_canvas
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_text)
            .setOnClickListener {
                editModel.funId = R.id.btn_text
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_koutu)
            .setOnClickListener {
                editModel.funId = R.id.btn_koutu
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_koutu).setOnClickListener {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_koutu)
                .callOnClick()
        }

        // 模版
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_template)
            .setOnClickListener {
                this.initSdkThen {
                    // The template list is started with 1, and its String result goes to
                    // NoOpResultCallback, so nothing happens when it returns.
                    mTemplateListActivityResult.launch(1)
                }
            }
        requireView().findViewById<QMUIRadiusImageView2>(R.id.btn_template_view)
            .setOnClickListener {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_template)
                    .callOnClick()
            }
        // 美容
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_beauty)
            .setOnClickListener {
                editModel.funId = R.id.btn_beauty
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_beauty).setOnClickListener {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_beauty)
                .callOnClick()
        }
        // 天空
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_sky)
            .setOnClickListener {
                editModel.funId = R.id.btn_sky
                this.initSdkThen {
                    mAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_sky).setOnClickListener {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_sky)
                .callOnClick()
        }
        // 转场
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_flow)
            .setOnClickListener {
                this.initSdkThen {
                    // The flow configuration is set inside the deferred block, after the shared
                    // configuration, and only for this button, so the other chains never touch it.
                    FlowSdkInit.setFlowConfig(sdkConfig.createFlowConfig())
                    mAlbumActivityResultForFlow.launch(null)
                }
            }
        requireView().findViewById<QMUIRadiusImageView2>(R.id.btn_flow_view)
            .setOnClickListener {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_flow)
                    .callOnClick()
            }
        // Glide loads the transition preview image from a mipmap resource into its clickable view.
        Glide.with(mContext).load(R.mipmap.ic_home_flow)
            .into(requireView().findViewById<QMUIRadiusImageView2>(R.id.btn_flow_view))
        // 证件照
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_card)
            .setOnClickListener {
                this.initSdkThen {
                    // Starts the ID-photo chain: an album pick, then MyCardContract with the fixed
                    // size.
                    mCardAlbumActivityResultForEdit.launch(null)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_card).setOnClickListener {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_card)
                .callOnClick()
        }
    }

    /**
     * Creates a new SdkInitHelper with the application context on every call and hands it a block
     * that re-applies the album configuration plus the UI and export configuration before running
     * action, so every launch sees freshly applied settings.
     */
    private fun initSdkThen(action: () -> Unit) {
        SdkInitHelper(App.getContext()).runWhenInitialized {
            AlbumSdk.setConfig(sdkConfig.createAlbumConfig())
            SdkEntry.getSdkService().initConfiguration(sdkConfig.createUiConfig(),
                sdkConfig.createExportConfig())
            // 具体的处理逻辑
            action.invoke()
        }
    }
}
