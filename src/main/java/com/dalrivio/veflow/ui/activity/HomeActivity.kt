/*
 * Runs the home screen: a three-page ViewPager2 for example, draft and cloud-draft lists, plus an
 * overlay container that shows upload or backup fragments over it. Activity-result launchers are
 * chained. An album pick is uploaded by path, the returned draft id is launched again, and that
 * result is resolved to a local path and shared. init wires the click listeners, the pager, the
 * unfinished-draft prompt and the LiveData observers that link BackupViewModel, UploadDraftHelper
 * and HomeViewModel. Exports build a ProjectDraft on an IO coroutine and return to the main thread
 * to toast and share.
 */
package com.dalrivio.veflow.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.callback.ActionCallback
import app.media.MediaUriResolver
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.bean.config.ShareConfig
import com.dalrivio.common.ui.contracts.ShareContracts
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftPreferences
import com.dalrivio.veflow.helper.FlowCallbackHolder
import com.dalrivio.veflow.helper.UploadDraftHelper
import com.dalrivio.veflow.helper.VideoExporter
import com.dalrivio.veflow.listener.EditorNavigator
import com.dalrivio.veflow.ui.adapter.HomePagerAdapter
import com.dalrivio.veflow.ui.fragment.home.BackupFragment
import com.dalrivio.veflow.ui.fragment.home.UploadFragment
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseExportActivity(), EditorNavigator {


    /**
     * Launched with a path. A positive Long result is opened as a draft, and any other non-null
     * result shows an unknown-error toast.
     */
    private var pathLauncher: ActivityResultLauncher<String>? = null

    /**
     * Assigned in registerPermissionLauncher, so shareDraft throws
     * UninitializedPropertyAccessException if it is reached before that registration.
     */
    private lateinit var mShareContracts: ActivityResultLauncher<ShareConfig>

    /**
     * Launched with a draft id. Its non-null result is turned into a local path by
     * MediaUriResolver, which is then toasted and shared.
     */
    private var idLauncher: ActivityResultLauncher<Long>? = null

    /**
     * Stays null when FlowCallbackHolder supplies no album contract, and then btnAdd does nothing.
     */
    private var uploadLauncher: ActivityResultLauncher<Void>? = null

    private lateinit var mHomePagerAdapter: HomePagerAdapter

    /**
     * Holds the overlay fragment now shown. showFragment uses it to skip re-showing the same
     * instance, and onBackPressed uses it to decide whether back closes it.
     */
    private var currentFragment: BaseFragment? = null
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this)[HomeViewModel::class.java]
    }
    private val backupViewModel: BackupViewModel by lazy {
        ViewModelProvider(this)[BackupViewModel::class.java]
    }
    /**
     * Receives lifecycle callbacks only after init adds it as an observer.
     */
    private val uploadDraftHelper = UploadDraftHelper(this)

    // The first draft list update decides the starting tab
    private var initialTabPending = true

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }
    }

    /**
     * Replaces the topFragment content and reveals fragmentContainer. commitAllowingStateLoss lets
     * this run even after state is saved, at the cost of the change not surviving a state restore.
     */
    private fun showFragment(fragment: BaseFragment) {
        if (currentFragment == fragment) {
            return
        }
        currentFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.topFragment, fragment)
            .commitAllowingStateLoss()
        findViewById<FrameLayout>(R.id.fragmentContainer).visibility = View.VISIBLE
    }

    /**
     * Maps tab 0 to example, 1 to drafts and 2 to cloud drafts, and highlights the matching
     * button. For example, with the example UI off, tab 2 moves the pager to page 1. Scrolling is
     * not animated.
     */
    private fun selectTab(menu: Int) {
        // Page indices shift down by one when the example page is not shown
        when (menu) {
            0 -> {
                findViewById<TextView>(R.id.btnExample).isSelected = true
                findViewById<TextView>(R.id.btnDraft).isSelected = false
                findViewById<TextView>(R.id.btnCloudDraft).isSelected = false
                findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
            }

            1 -> {
                findViewById<TextView>(R.id.btnExample).isSelected = false
                findViewById<TextView>(R.id.btnDraft).isSelected = true
                findViewById<TextView>(R.id.btnCloudDraft).isSelected = false
                if (DraftPreferences.isUiExample()) {
                    findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1, false)
                } else {
                    findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
                }
            }

            2 -> {
                findViewById<TextView>(R.id.btnExample).isSelected = false
                findViewById<TextView>(R.id.btnDraft).isSelected = false
                findViewById<TextView>(R.id.btnCloudDraft).isSelected = true
                if (DraftPreferences.isUiExample()) {
                    findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(2, false)
                } else {
                    findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1, false)
                }
            }
        }
    }

    /**
     * The remove transaction runs only while the container is visible, so a second call does not
     * remove twice. The views of topFragment are cleared on every call.
     */
    private fun hideFragment(fragment: BaseFragment) {
        if (findViewById<FrameLayout>(R.id.fragmentContainer).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.fragmentContainer).visibility = View.GONE
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }

        findViewById<FrameLayout>(R.id.topFragment).removeAllViews()
    }


    /**
     * A limit of 2 keeps both neighbours of the current page alive. Swiping is disabled, so only
     * selectTab changes pages.
     */
    private fun setupPager() {
        mHomePagerAdapter = HomePagerAdapter(supportFragmentManager, lifecycle)
        findViewById<ViewPager2>(R.id.viewpager).adapter = mHomePagerAdapter
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.viewpager).isUserInputEnabled = false
    }

    /**
     * The example button starts selected to match pager page 0. When the example UI is off, its
     * whole row is hidden and the draft tab is the first page.
     */
    private fun setupClickListeners() {
        findViewById<TextView>(R.id.btnAdd).setOnClickListener { v ->
            uploadLauncher?.launch(null)
        }

        findViewById<TextView>(R.id.btnExample).isSelected = true
        findViewById<TextView>(R.id.btnExample).setOnClickListener { v ->
            selectTab(0)
        }
        if (!DraftPreferences.isUiExample()) {
            findViewById<RelativeLayout>(R.id.llExample).visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnDraft).setOnClickListener { v ->
            selectTab(1)
        }
        findViewById<TextView>(R.id.btnCloudDraft).setOnClickListener { v ->
            selectTab(2)
        }

        findViewById<ImageView>(R.id.btnUpload).setOnClickListener { v ->
            showFragment(UploadFragment.newInstance())
        }
    }


    private fun openDraftById(id: Long) {
        idLauncher?.launch(id)
    }

    private fun uploadPath(path: String) {
        pathLauncher?.launch(path)
    }
    private fun shareDraft(config: ShareConfig) {
        mShareContracts.launch(config)
    }

    private fun promptUnfinishedDraft() {
        // A value of -1 or less means no unfinished draft, and then no dialog is shown.
        val id: Long = FlowSdkInit.undoneDraft()
        if (id > -1) {
            OptionsDialog.create(
                this,
                getString(R.string.flow_continue_edit),
                getString(R.string.flow_continue_edit_prompt),
                getString(R.string.flow_give_on),
                getString(R.string.flow_give_up),
                true,
                true,
                object : ActionCallback {
                    // Confirming reopens the unfinished draft through idLauncher and moves to the
                    // drafts tab. The other choice discards it.
                    override fun onSuccess() {
                        openDraftById(id)
                        selectTab(1)
                    }

                    override fun onFailure() {
                        FlowSdkInit.cancelUndoneDraft()
                    }
                },
                null
            ).show()
        }
    }


    override fun showBackup() {
        showFragment(BackupFragment.newInstance())
    }

    /**
     * Besides hiding the overlay, it resets the draft trigger in HomeViewModel.
     */
    override fun closeFragment(fragment: BaseFragment) {
        hideFragment(fragment)
        homeViewModel.resetDraftTrigger()
    }

    /**
     * Click listeners and the pager are set up before the observers, so that LiveData emissions
     * that call selectTab find the pager adapter in place.
     */
    override fun init() {


        lifecycle.addObserver(uploadDraftHelper)

        setupClickListeners()
        setupPager()

        promptUnfinishedDraft()

        // The emitted value is ignored. Each emission resubmits the selected backups to the upload
        // helper and shows the upload button only while that selection is non-empty.
        backupViewModel.loading.observe(this) {
            uploadDraftHelper.submitBackups(backupViewModel.selectedBackups)
            findViewById<ImageView>(R.id.btnUpload).visibility =
                if (backupViewModel.selectedBackups.isNotEmpty()) View.VISIBLE else View.GONE
        }

        uploadDraftHelper.getUploadState().observe(this) {
            // A non-null state marks the backup now uploading. Null is handled as upload finished:
            // the button is refreshed, the draft trigger is reset, and the config uuid is posted
            // and reloaded.
            if (it != null) {
                backupViewModel.setCurrentBackup(it)
            } else {
                findViewById<ImageView>(R.id.btnUpload).visibility =
                    if (backupViewModel.selectedBackups.isNotEmpty()) View.VISIBLE else View.GONE
                homeViewModel.resetDraftTrigger()
                backupViewModel.postUuid(FlowSdkInit.flowConfig.uuid)
                backupViewModel.loadCurrentUuid()
            }
        }

        // Only the first emission is used. A null or empty list leaves the example tab in place,
        // and later emissions never change tabs.
        homeViewModel.draftList.observe(this) { list ->
            if (initialTabPending) {
                initialTabPending = false
                if (!list.isNullOrEmpty()) {
                    selectTab(1)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_activity_home
    }

    /**
     * The ActivityResult API requires every registerForActivityResult call to happen before the
     * activity reaches STARTED.
     */
    override fun registerPermissionLauncher() {
        pathLauncher = registerForActivityResult(FlowPathContracts()) {
            if (it != null) {
                if (it > 0) {
                    openDraftById(it)
                } else {
                    showToast(getString(R.string.flow_unknown_error))
                }
            }
        }

        idLauncher = registerForActivityResult(FlowIDContracts()) {
            if (it != null) {
                val path = MediaUriResolver.toLocalPath(this, it)
                if (path != null) {
                    showToast(path)
                    shareDraft(ShareConfig(path))
                }
            }
        }

        FlowCallbackHolder.getAlbumContract()?.let { contract ->
            uploadLauncher = registerForActivityResult(contract) {
                // Only the first returned path is uploaded. A null or empty result is ignored.
                if (it != null && it.size > 0) {
                    uploadPath(it[0])
                }
            }
        }

        // Share results are ignored.
        mShareContracts = registerForActivityResult(ShareContracts()) {

        }
    }

    override fun onBackPressed() {
        // While an overlay is open, back only closes fragments whose getOptionalLayoutId() is -1.
        // Otherwise the press is consumed with no effect, and the activity stays.
        if (findViewById<FrameLayout>(R.id.fragmentContainer).visibility == View.VISIBLE) {
            val fragment = currentFragment
            if (fragment != null && fragment.getOptionalLayoutId() == -1)
                hideFragment(fragment)
        } else {
            // This is the pager index of the drafts page: 1 when the example page exists and 0
            // when it does not. If that page's adapter type is not -1, back is swallowed instead
            // of finishing.
            val exampleIndex = if (DraftPreferences.isUiExample()) 1 else 0
            if (findViewById<ViewPager2>(R.id.viewpager).currentItem == exampleIndex) {
                val type = homePagerAdapter().getFragmentTypeAt(exampleIndex)
                if (type != -1) {
                    return
                }
            }
            super.onBackPressed()
        }
    }

    private fun homePagerAdapter(): HomePagerAdapter = mHomePagerAdapter


    /**
     * Exports the current draft with a default ExportConfig.
     */
    override fun exportCurrentDraft() {
        doExport(ExportConfig())
    }

    override fun openDraft(draftId: Long) {
        openDraftById(draftId)
    }

    /**
     * Does nothing when HomeViewModel has no current draft. The work runs in lifecycleScope, so it
     * is cancelled when the activity is destroyed.
     */
    override fun doExport(info: ExportConfig) {
        val draft = homeViewModel.currentDraft.value
        if (draft != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The draft JSON is recovered and registrations are restored before VideoExporter
                // reads the project.
                val project = ProjectDraft(draft)
                project.recoverDraftJson()
                project.restoreRegistered()
                // Only exceptions from the export itself are caught, and they are shown as a toast
                // on the main thread. Sharing happens only when an export path is returned.
                try {
                    val path = VideoExporter(this@HomeActivity, info, project).exportVideo()
                    withContext(Dispatchers.Main) {
                        showToast(path)

                        shareDraft(ShareConfig(path))

                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        showToast(e.toString())
                    }
                }
            }
        }
    }

}
