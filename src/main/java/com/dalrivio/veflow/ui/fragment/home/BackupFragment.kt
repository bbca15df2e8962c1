/*
 * Lists local drafts that can be backed up, lets the user tick them, and hands the ticked ones to
 * a BackupViewModel. The view model is scoped to the activity, so its backups and draftsResult are
 * shared with other screens in that activity. initViews builds the adapter over viewModel.backups,
 * observes draftsResult to refill that list, and then calls loadCurrentUuid. Pressing Backup marks
 * qualifying ticked items WAIT. If any of them has a cloud id, a dialog asks how to handle them
 * before they are queued.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionCallback
import app.media.FileUtil
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.BackupDraftAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import java.io.File

class BackupFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = BackupFragment()
    }

    /**
     * Created on first access; requireActivity means it must not be read before the fragment is
     * attached.
     */
    private val viewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            BackupViewModel::class.java
        )
    }

    /**
     * Set in setupRecyclerView; the Backup button and the draftsResult observer both read it, so
     * setupRecyclerView must run first.
     */
    private lateinit var mBackupDraftAdapter: BackupDraftAdapter
    private var draftListener: OnDraftListener? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // The adapter gets the current viewModel.backups, and the observer redraws it with
        // notifyDataSetChanged after setBackups.
        mBackupDraftAdapter = BackupDraftAdapter(viewModel.backups)
        requireView().findViewById<RecyclerView>(R.id.rvDraft).initLinear(mBackupDraftAdapter, requireContext(), 1)

        mBackupDraftAdapter.addChildClickViewIds(R.id.cbSelected)
        mBackupDraftAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.cbSelected -> {
                    // Flips the item's selection flag, then redraws the whole list rather than a
                    // single row.
                    mBackupDraftAdapter.getItem(position).isSelected = !mBackupDraftAdapter.getItem(position).isSelected
                    mBackupDraftAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both choices queue the same items, show loading and close the fragment. Only onSuccess first
     * sets update on each item.
     */
    private fun showUploadPrompt(items: List<BackupInfo>) {
        OptionsDialog.create(
            requireContext(),
            getString(R.string.flow_upload_prompt_title),
            getString(R.string.flow_upload_prompt),
            getString(R.string.flow_upload_cover),
            getString(R.string.flow_upload_new),
            false,
            false,
            object : ActionCallback {
                override fun onSuccess() {
                    for (info in items) {
                        info.update = true
                    }
                    viewModel.addSelectedBackups(items)
                    viewModel.showLoading()
                    draftListener?.closeFragment(this@BackupFragment)
                }

                override fun onFailure() {
                    viewModel.addSelectedBackups(items)
                    viewModel.showLoading()
                    draftListener?.closeFragment(this@BackupFragment)
                }
            },
            null
        ).show()
    }

    /**
     * With a draft listener, closing hands this fragment to closeFragment and returns 0. Otherwise
     * the base layout id is returned.
     */
    override fun getOptionalLayoutId(): Int {
        draftListener?.let {
            it.closeFragment(this)
            return 0
        }
        return super.getOptionalLayoutId()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_backup
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        // The host is used only if it implements OnDraftListener; otherwise every closeFragment
        // call is skipped.
        if (requireContext() is OnDraftListener) {
            draftListener = requireContext() as OnDraftListener
        }
        setupRecyclerView()
        requireView().findViewById<Button>(R.id.btnBackup).setOnClickListener {
            // Collects items that are ticked and flagged isCancelCloud. isUpload becomes true once
            // any collected item has a non-null cloudId; e.g. two ticked items, one with a
            // cloudId, bring up the prompt for both.
            val items = arrayListOf<BackupInfo>()
            var isUpload = false
            for (info in mBackupDraftAdapter.data) {
                if (info.isSelected && info.draft.isCancelCloud) {
                    info.uploadStatue = UploadStatue.WAIT
                    items.add(info)
                    if (!isUpload && info.draft.cloudId != null) {
                        isUpload = true
                    }
                }
            }
            // When nothing qualifies, only a toast is shown and nothing is queued.
            if (items.size > 0) {
                if (isUpload)
                    showUploadPrompt(items)
                else {
                    viewModel.addSelectedBackups(items)
                    viewModel.showLoading()
                    draftListener?.closeFragment(this@BackupFragment)
                }
            } else {
                showToast(getString(R.string.flow_backup_selected))
            }
        }
        // INVISIBLE rather than GONE, so the export button keeps its space in the layout.
        requireView().findViewById<TextView>(R.id.btnExport).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            // Reuses the closing path in getOptionalLayoutId; its return value is ignored here.
            getOptionalLayoutId()
        }
        viewModel.draftsResult.observe(viewLifecycleOwner, Observer {
            // A null result leaves backups as they are but still refreshes the list.
            if (it != null) {
                val backupInfoList = ArrayList<BackupInfo>()
                for (draft in it) {
                    // Keeps only drafts flagged isCancelCloud that the view model reports as not
                    // backed up, and stores each one's local folder size in totalSize.
                    if (draft.isCancelCloud && viewModel.isNotBackedUp(draft)) {
                        val info = BackupInfo(draft)
                        info.totalSize = FileUtil.folderSize(File(draft.localpath))
                        backupInfoList.add(info)
                    }
                }
                viewModel.setBackups(backupInfoList)
            }
            mBackupDraftAdapter.notifyDataSetChanged()
        })
        // Called last, once the adapter and the observer are in place.
        viewModel.loadCurrentUuid()
    }
}
