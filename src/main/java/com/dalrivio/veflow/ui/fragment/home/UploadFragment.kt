/*
 * Shows the backups selected for upload, a progress bar for the current upload and a prompt when
 * nothing is selected. Both view models are scoped to the activity, so the selection and the
 * current backup are shared with other screens. initViews sets up the buttons, builds the adapter
 * over backupViewModel.selectedBackups, then observes currentBackup. Each emission updates the
 * progress bar and either refreshes one row or redraws the whole list. Taps on an item's status
 * icon go through the nested click listener, which changes the item or the selection and then
 * redraws. Closing is passed to the EditorNavigator host when the context is one.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.listener.EditorNavigator
import com.dalrivio.veflow.ui.adapter.UploadAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.LineProView

class UploadFragment : BaseFragment() {
    private var adapter: UploadAdapter? = null
    /**
     * Stays null when the hosting context does not implement EditorNavigator. The close path then
     * falls back to the base getOptionalLayoutId.
     */
    private var listener: EditorNavigator? = null
    /**
     * Holds the inflated empty prompt so the stub is inflated once per view. It is cleared in
     * onDestroyView so that the next view inflates its own.
     */
    private var emptyView: View? = null
    /**
     * Set in onDestroyView and cleared in initViews. The observer below is tied to the view's
     * lifecycle; it must skip while no view exists, because requireView() would throw.
     */
    private var destroyed = false
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }
    private val backupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity())[BackupViewModel::class.java]
    }

    companion object {
        @JvmStatic
        fun newInstance() = UploadFragment()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        destroyed = false
        (requireContext() as? EditorNavigator)?.let {
            listener = it
        }
        initView()
        setupList()
        // The subscription is tied to viewLifecycleOwner. A non-null value is the backup being
        // uploaded, and null means there is none.
        backupViewModel.currentBackup.observe(viewLifecycleOwner, {
            if (destroyed) {
                return@observe
            }
            if (it != null) {
                // The bar's maximum is the backup's totalSize and its value is the progress, so
                // totalSize 200 with progress 50 fills a quarter of the bar.
                requireView().findViewById<LineProView>(R.id.progress).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<LineProView>(R.id.progress).run {
                    setMaxProgress(it.totalSize.toDouble())
                }
                requireView().findViewById<LineProView>(R.id.progress).run {
                    setProgress(it.progress.toDouble())
                }
                // The fallback block runs whenever the left side is null, which includes having no
                // adapter. It then hides the bar and redraws, as the null branch does.
                adapter?.refreshItem(it) ?: kotlin.run {
                    requireView().findViewById<LineProView>(R.id.progress).run {
                        visibility = View.INVISIBLE
                    }
                    adapter?.notifyDataSetChanged()
                    // The empty prompt is shown only once no backups remain selected.
                    if (backupViewModel.selectedBackups.size <= 0) {
                        showEmptyView()
                    }
                }
            } else {
                requireView().findViewById<LineProView>(R.id.progress).run {
                    visibility = View.INVISIBLE
                }
                adapter?.notifyDataSetChanged()
                if (backupViewModel.selectedBackups.size <= 0) {
                    showEmptyView()
                }
            }
        })
    }

    private fun showEmptyView() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once and is replaced by its layout, so a later
            // lookup of draftNone returns null. Caching emptyView avoids a second inflate.
            emptyView = requireView().findViewById<ViewStub>(R.id.draftNone)?.inflate().apply {
                requireView().findViewById<TextView>(R.id.tvPrompt)?.text =
                    getString(R.string.flow_draft_upload_none)
            }
        } else {
            emptyView?.run {
                visibility = View.VISIBLE
            }
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.btnExport).run {
            visibility = View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.btnClose).run {
            setOnClickListener {
                // The close button reuses getOptionalLayoutId, which asks the navigator to close
                // this fragment. The returned value is ignored.
                getOptionalLayoutId()
            }
        }
    }

    /**
     * 处理选择回调
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupList() {
        // The adapter is fed backupViewModel.selectedBackups. Only the ivStatue child view is
        // registered for child clicks.
        adapter = UploadAdapter(backupViewModel.selectedBackups).apply {
            requireView().findViewById<RecyclerView>(R.id.rvDraft).initLinear(this, requireContext(), 1)
            addChildClickViewIds(R.id.ivStatue)
            setOnItemChildClickListener(ItemChildClickListener(this, this@UploadFragment))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_upload
    }

    /**
     * Returns 0 after passing this fragment to the navigator, or the base value when there is
     * none. Every call repeats the closeFragment request.
     */
    override fun getOptionalLayoutId(): Int {
        listener?.let {
            it.closeFragment(this)
            return 0
        } ?: return super.getOptionalLayoutId()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
        // Dropping the reference makes showEmptyView inflate the stub again in the next view.
        emptyView = null
    }

    /**
     * Keeps a reference to the fragment so it can reach the fragment's view models. A new instance
     * is created on each setupList call.
     */
    private class ItemChildClickListener(
        private val uploadAdapter: UploadAdapter,
        private val fragment: UploadFragment
    ) : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (view.id == R.id.ivStatue) {
                val item = uploadAdapter.getItem(position)

                // A waiting item, or one already marked FAIL_AGAIN, is removed from the selection
                // and the draft trigger is reset. A FAIL item is first moved to FAIL_AGAIN, with
                // failNum raised by one and loading shown, so a second tap removes it.
                if (item.uploadStatue == UploadStatue.WAIT) {
                    fragment.backupViewModel.removeSelected(item)
                    fragment.homeViewModel.resetDraftTrigger()
                } else if (item.uploadStatue == UploadStatue.FAIL_AGAIN) {
                    fragment.backupViewModel.removeSelected(item)
                    fragment.homeViewModel.resetDraftTrigger()
                } else if (item.uploadStatue == UploadStatue.FAIL) {
                    item.uploadStatue = UploadStatue.FAIL_AGAIN
                    item.failNum += 1
                    fragment.backupViewModel.showLoading()
                }
                // The whole list is redrawn after any tap on the icon, including statuses that
                // match no branch.
                uploadAdapter.notifyDataSetChanged()
            }
        }

    }

}
