/*
 * Shows the user's drafts in a two-column staggered grid and drives opening, renaming, deleting,
 * multi-selecting and exporting them. Draft data comes from an activity-scoped HomeViewModel: its
 * draftList LiveData feeds an observer that refreshes the adapter, the empty-state stub and the
 * backup counter. Item taps either open a draft or, in edit mode, toggle its selection, which
 * controls the delete button. The per-draft options dialog acts on homeViewModel.currentDraft, so
 * every path that opens it sets that value first. Export writes a packaged zip and cover image
 * into a user-picked document tree whose Uri is persisted for reuse.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.veflow.R
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.helper.DraftPackager
import com.dalrivio.veflow.helper.DraftPreferences
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.ProjectDraftAdapter
import com.dalrivio.veflow.ui.contracts.OpenDocumentTreeContracts
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.dialog.RenameDialog
import com.dalrivio.veflow.widget.dialog.SelectDialog
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.launch

class DraftFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun createInstance(): DraftFragment {
            return DraftFragment()
        }
    }

    /**
     * Scoped to the activity, so other holders of the same activity share this instance;
     * requireActivity() means the first access must come after the fragment is attached.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    /**
     * Its selectedBackups size is subtracted from the count of isCancelCloud drafts when the
     * backup counter is computed.
     */
    private val backupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BackupViewModel::class.java)
    }

    /**
     * Receives the document-tree picker's result; registered in initData and launched from option
     * 4 only when no tree Uri has been saved yet.
     */
    private lateinit var createExampleLauncher: ActivityResultLauncher<Uri?>
    private var listener: OnDraftListener? = null
    private var selectDialog: SelectDialog? = null
    private var renameDialog: RenameDialog? = null
    /**
     * Set in setupDraftList; getOptionalLayoutId checks isInitialized because it can run before
     * that.
     */
    private lateinit var draftAdapter: ProjectDraftAdapter

    /**
     * backupView and noneView hold inflated ViewStub content; they are cleared in onDestroyView so
     * a recreated view inflates its own stubs again.
     */
    private var backupView: View? = null
    private var noneView: View? = null
    private var emptyPrompt: String? = null
    /**
     * Set in onDestroyView and cleared in initViews; the draft observer returns early while it is
     * true.
     */
    private var destroyed = false

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and later calls only
     * make the inflated view visible again.
     */
    private fun showNoneView() {
        if (noneView == null) {
            val viewStub = requireView().findViewById<ViewStub>(R.id.draftNone)
            noneView = viewStub.inflate()
        } else {
            noneView?.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.tvPrompt)?.text =
            emptyPrompt
    }

    /**
     * Does nothing, not even showing the loading indicator, when no current draft is set. The
     * success callback gets the zip path and cover path and passes them on to exportDraftArchive.
     * The failure callback shows its message only when that message is non-null.
     */
    private fun startExport(treeUri: Uri) {
        homeViewModel.currentDraft.value?.let { draft ->
            showLoading()
            lifecycleScope.launch {
                DraftPackager.generateWebpCover(
                    requireContext(), draft,
                    { zipPath, coverPath ->
                        dismissLoading()
                        exportDraftArchive(treeUri, draft.name, zipPath, coverPath)
                    },
                    {
                        dismissLoading()
                        if (it != null) showToast(it)
                    },
                )
            }
        }
    }

    /**
     * The adapter starts from homeViewModel.getDrafts(), and the draftList observer later replaces
     * those contents through setDrafts before calling notifyDataSetChanged.
     */
    private fun setupDraftList() {
        draftAdapter = ProjectDraftAdapter(homeViewModel.getDrafts())
        val rvDraft: RecyclerView = requireView().findViewById(R.id.rvDraft)
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvDraft.initWithLayoutManager(draftAdapter, manager)

        draftAdapter.addChildClickViewIds(R.id.ivMore, R.id.btnChoice)
        // Only the ivMore and btnChoice children registered above reach this listener.
        draftAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val draft = draftAdapter.getItem(position)
                if (view.id == R.id.ivMore) {
                    // The options dialog and its actions read currentDraft, so it must be set
                    // before the dialog is shown.
                    homeViewModel.setCurrentDraft(draft)
                    showSelectDialog()
                } else if (view.id == R.id.btnChoice) {
                    draftAdapter.toggleSelection(draft)

                    val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
                    // The delete button is shown only while at least one draft is selected;
                    // deselecting the last one hides it.
                    if (draftAdapter.getSelectedDrafts().size > 0) {
                        btnDelete.visibility = View.VISIBLE
                    } else {
                        btnDelete.visibility = View.GONE
                    }
                }
            }
        })
        // The same tap either toggles selection or opens the draft, depending on the adapter's
        // edit mode.
        draftAdapter.setOnItemClickListener { adapter, view, position ->
            val draft = draftAdapter.getItem(position)
            if (draftAdapter.isEditMode) {
                draftAdapter.toggleSelection(draft)

                val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
                if (draftAdapter.getSelectedDrafts().size > 0) {
                    btnDelete.visibility = View.VISIBLE
                } else {
                    btnDelete.visibility = View.GONE
                }
            } else {
                homeViewModel.setCurrentDraft(draft)
                openDraft(draftAdapter.getItem(position))
            }
        }
        // A long press flips edit mode. Entering it selects the pressed draft and shows the delete
        // button. Returning true consumes the event, so no ordinary click follows it.
        draftAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                draftAdapter.isEditMode = !draftAdapter.isEditMode
                if (draftAdapter.isEditMode) {
                    val draft = draftAdapter.getItem(position)
                    draftAdapter.toggleSelection(draft)

                    val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
                    btnDelete.visibility = View.VISIBLE
                }
                return true
            }
        })
    }

    /**
     * Creates a subfolder in the picked tree, named with the decimal string of name.hashCode(),
     * then copies the zip into it as "file.zip". The cover is copied only after the zip copy
     * succeeds, and success requires both copies. A null tree, a failed folder creation, or any
     * failed copy leaves success false and shows "fail". On success, the resolved legacy path is
     * shown, or "Success" when it cannot be resolved.
     */
    private fun exportDraftArchive(root: Uri, name: String, zipPath: String, coverPath: String) {
        val treeDir = DocumentFile.fromTreeUri(requireContext(), root)
        var success: Boolean = false
        treeDir?.let {
            val sonDir = treeDir.createDirectory(name.hashCode().toString())
            sonDir?.let {
                var coverSuccess = false
                val data = sonDir.createFile("application/zip", "file.zip")
                val fileSuccess = data?.uri?.let { uri ->
                    MediaUtils.copyFileToUri(requireContext(), zipPath, uri)
                }
                if (fileSuccess == true) {
                    // The cover keeps the file name of coverPath inside the new folder.
                    val preview = sonDir.createFile("image/*", File(coverPath).name)
                    coverSuccess = preview?.uri?.let {
                        MediaUtils.copyFileToUri(requireContext(), coverPath, it)
                    } == true
                }
                success = fileSuccess == true && coverSuccess
                if (success) {
                    val resultPath = UriHelper.resolveLegacyPath(requireContext(), sonDir.uri)
                    showToast(resultPath ?: "Success")
                }
            }
        }
        if (!success) {
            showToast("fail")
        }
    }

    /**
     * Hands only the draft id to the host; nothing happens when the host does not implement
     * OnDraftListener.
     */
    private fun openDraft(draft: Draft) {
        listener?.openDraft(draft.id)
    }

    /**
     * Returns early while a rename dialog is already showing, so taps cannot stack dialogs. The
     * field is otherwise replaced with a new dialog prefilled with the current name.
     */
    private fun showRenameDialog() {
        if(renameDialog?.isShowing == true){
            return
        }
        renameDialog = RenameDialog.Builder(requireContext())
            .setName(homeViewModel.currentDraft.value?.name)
            .setListener(object : RenameDialog.OnClickRenameListener {
                override fun cancel() {
                    renameDialog?.dismiss()
                }

                // Writes the new name directly onto the current Draft object held by the view
                // model and then passes that object to removeCloudDraft.
                override fun changeName(name: String) {
                    renameDialog?.dismiss()
                    homeViewModel.currentDraft.value?.let {
                        it.name = name
                        homeViewModel.removeCloudDraft(it)
                    }
                }
            }).create()
        renameDialog?.show()
    }

    //设置项
    private fun showSelectDialog() {
        val context = requireContext()
        // Returns early while the options dialog is already showing, so a second tap does not open
        // another one.
        if(selectDialog?.isShowing == true){
            return
        }
        // Each option is added only when its drawable loads. Its bounds are set to the intrinsic
        // size so the icon has a drawable area.
        val list: MutableList<SelectDialog.SelectOption> = ArrayList()
        var draw = ContextCompat.getDrawable(context, R.drawable.flow_ic_home_export)
        if (draw != null) {
            draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
            list.add(SelectDialog.SelectOption(getString(R.string.flow_menu_export), draw))
        }
        draw = ContextCompat.getDrawable(context, R.drawable.flow_ic_home_go)
        if (draw != null) {
            draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
            list.add(SelectDialog.SelectOption(getString(R.string.flow_menu_edit), draw))
        }
        draw = ContextCompat.getDrawable(context, R.drawable.flow_ic_home_rename)
        if (draw != null) {
            draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
            list.add(SelectDialog.SelectOption(getString(R.string.flow_menu_rename), draw))
        }
        draw = ContextCompat.getDrawable(context, R.drawable.flow_ic_home_delete)
        if (draw != null) {
            draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
            list.add(SelectDialog.SelectOption(getString(R.string.flow_menu_delete), draw))
        }
        draw = ContextCompat.getDrawable(context, R.drawable.flow_ic_home_example)
        if (draw != null) {
            draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
            list.add(SelectDialog.SelectOption(getString(R.string.flow_example), draw))
        }
        selectDialog = SelectDialog.Builder(context)
            .setOption(list)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setListener(object : SelectDialog.OnClickSelectListener {
                override fun onSelect(position: Int) {
                    selectDialog?.dismiss()
                    // The positions follow the order in which the options were added above:
                    // export, edit, rename, delete, example.
                    when (position) {
                        0 -> listener?.exportCurrentDraft()
                        1 -> homeViewModel.currentDraft.value?.let { draft ->
                            openDraft(draft)
                        }

                        2 -> showRenameDialog()
                        // The draft is taken out of the adapter right away and also handed to the
                        // view model for deletion.
                        3 -> homeViewModel.currentDraft.value?.let { draft ->
                            draftAdapter.remove(draft)
                            homeViewModel.deleteDraft(draft)
                        }
                        // A saved tree Uri skips the picker and starts the export at once; with
                        // none saved, the picker is launched and its result callback starts the
                        // export.
                        4 ->
                            DraftPreferences.getCreateExampleUri()?.let {
                                startExport(it)
                            } ?: createExampleLauncher.launch(null)
                    }
                }
            }).create()
        selectDialog?.show()
    }

    @SuppressLint("WrongConstant")
    override fun initData() {
        // registerForActivityResult has to be called before the fragment reaches STARTED, so this
        // registration must stay in a setup step that runs that early.
        createExampleLauncher =
            registerForActivityResult(OpenDocumentTreeContracts()) { intent: Intent? ->
                intent?.data?.let { uri ->
                    val flag = (intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                    // Persisting the permission lets the saved Uri still work after a restart. The
                    // Uri is stored only after that call succeeds, and a SecurityException leaves
                    // nothing saved.
                    try {
                        requireContext().contentResolver
                            .takePersistableUriPermission(uri, flag)
                        DraftPreferences.setCreateExampleUri(uri)
                        startExport(uri)
                    } catch (e: SecurityException) {
                        showToast("Permission fail")
                    }
                }
            }
    }

    override fun getOptionalLayoutId(): Int {
        // While edit mode is active, this leaves edit mode, hides the delete button and returns 0
        // instead of the base class's value.
        if (this::draftAdapter.isInitialized && draftAdapter.isEditMode) {
            draftAdapter.isEditMode = false

            val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
            btnDelete.visibility = View.GONE

            return 0
        } else {
            return super.getOptionalLayoutId()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
        backupView = null
        noneView = null
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_draft
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        destroyed = false
        if (requireContext() is OnDraftListener) {
            // The host activity is used as the listener only when it implements OnDraftListener;
            // otherwise open, export and backup requests are dropped.
            listener = requireContext() as OnDraftListener
        }
        setupDraftList()
        homeViewModel.draftList.observe(viewLifecycleOwner, object : Observer<List<Draft>> {
            override fun onChanged(drafts: List<Draft>?) {
                // The observer is bound to the view; this flag stops requireView() from being
                // called once the view is gone.
                if (destroyed) return
                if (drafts != null) {
                    var exportCount = 0
                    // An empty list shows the empty prompt, hides the backup bar, and disables the
                    // backup button with a count of 0.
                    if (drafts.isEmpty()) {
                        showNoneView()
                        backupView?.visibility = View.GONE
                        homeViewModel.setDrafts(ArrayList())

                        requireView().findViewById<TextView>(R.id.tvBackup).text =
                            getString(R.string.flow_backup_num, 0)

                        requireView().findViewById<Button>(R.id.btnBackup).isEnabled = false
                    } else {
                        noneView?.visibility = View.GONE
                        // A fresh copy is handed to the view model instead of the LiveData's own
                        // list.
                        val temp: MutableList<Draft> = ArrayList()
                        temp.addAll(drafts)
                        homeViewModel.setDrafts(temp)

                        backupView?.visibility = View.VISIBLE
                        for (draft in temp) {
                            if (draft.isCancelCloud){
                                exportCount++
                            }
                        }
                        // Example: with 5 drafts flagged isCancelCloud and 2 selected backups, the
                        // counter shows 3 and the button is enabled. With 2 flagged and 4
                        // selected, the result is -2, so the counter shows 0 and the button is
                        // disabled.
                        val remainingUploads = exportCount - backupViewModel.selectedBackups.size
                        requireView().findViewById<TextView>(R.id.tvBackup).text =
                            getString(R.string.flow_backup_num, max(remainingUploads, 0))

                        requireView().findViewById<Button>(R.id.btnBackup).isEnabled = remainingUploads > 0
                    }
                } else {
                    // A null list shows the empty prompt but leaves the backup bar and its counter
                    // as they were.
                    showNoneView()
                    homeViewModel.setDrafts(ArrayList())
                }
                draftAdapter.notifyDataSetChanged()
            }
        })
        // This is inflated here, after the observer is registered, and the observer only changes
        // the visibility of backupView when it is non-null.
        if (backupView == null) {
            val viewStub = requireView().findViewById<ViewStub>(R.id.backup)
            backupView = viewStub.inflate()
        } else {
            backupView?.visibility = View.VISIBLE
        }
        // Starts at 0 and disabled; the observer sets the real count and enabled state when drafts
        // arrive.
        requireView().findViewById<TextView>(R.id.tvBackup).text = getString(R.string.flow_backup_num, 0)

        val btnBackup = requireView().findViewById<Button>(R.id.btnBackup)
        btnBackup.isEnabled = false
        requireView().findViewById<Button>(R.id.btnBackup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.showBackup()
            }
        })

        val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
        btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The selection is copied into a new list before it goes to deleteDrafts, so the
                // list handed over is separate from the adapter's selection. Edit mode ends and
                // the button is hidden whether or not anything was selected.
                if (draftAdapter.getSelectedDrafts().size > 0){
                    val temp: MutableList<Draft> = ArrayList()
                    temp.addAll(draftAdapter.getSelectedDrafts())

                    homeViewModel.deleteDrafts(temp)
                }
                draftAdapter.isEditMode = false
                val btnDelete = requireView().findViewById<FloatingActionButton>(R.id.btnDelete)
                btnDelete.visibility = View.GONE
            }
        })

        // This is the text that showNoneView writes into tvPrompt.
        emptyPrompt = getString(R.string.flow_draft_none)
        homeViewModel.resetDraftTrigger()
    }
}
