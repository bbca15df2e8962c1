/*
 * Shows a four-column grid of items that the activity-scoped AlbumViewModel loads for this page's
 * type and the current bucket id. Taps that AlbumAdapter reports through AlbumItemCallback are
 * turned into MediaInfo and passed to the SelectionController set with setListener. A click opens
 * the preview through a launcher registered in initData, and the preview's answer either selects
 * the media or removes it from the view model. setFragmentId may come before or after the view
 * exists: load runs from initViews and again on each later id change.
 */
package com.lannovo.album.uisdk.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.lannovo.album.R
import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.api.PreviewContracts
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.album.api.bean.PreviewInfo
import com.lannovo.album.callback.AlbumItemCallback
import com.lannovo.album.callback.SelectionController
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.album.uisdk.ui.adapter.AlbumAdapter
import com.lannovo.album.uisdk.viewmodel.AlbumViewModel

/**
 * One page of the album: the media of one kind (0 all, 1 video, 2 photo) in the chosen folder, as a
 * grid. Tapping a cell selects it through the SelectionController (GalleryFragment); the edit icon
 * opens the preview; the text cell (on the "all" page) opens the text board.
 */
class GalleryItemFragment : BaseFragment(), AlbumItemCallback {
    private var type = 0
    private var bucketId = "0"
    /**
     * Stays null until setListener is called, and select then returns without doing anything.
     */
    private var controller: SelectionController? = null
    private val items = ArrayList<AlbumItem>()
    private lateinit var adapter: AlbumAdapter
    private lateinit var preview: ActivityResultLauncher<PreviewInfo>
    /**
     * The source observed now is kept so that load can detach it first; otherwise a slower earlier
     * folder could overwrite the grid with its list.
     */
    private var loading: LiveData<List<AlbumItem>?>? = null
    /**
     * Scoped to the activity, so every page and the enclosing fragment share one selection list.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[AlbumViewModel::class.java] }

    companion object {
        private const val ARG_TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): GalleryItemFragment {
            return GalleryItemFragment().apply {
                arguments = Bundle().apply { putInt(ARG_TYPE, type) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.album_fragment_gallery_item

    override fun initArguments() {
        type = requireArguments().getInt(ARG_TYPE)
    }

    override fun initData() {
        // registerForActivityResult must run before the fragment is started, so this belongs in
        // set-up and not in a click handler.
        preview = registerForActivityResult(PreviewContracts()) { info ->
            if (info != null && info.selected && !info.oldSelected) select(info.mediaInfo, -1)
            else if (info != null && !info.selected && info.oldSelected) viewModel.removeMedia(info.mediaInfo)
        }
    }

    fun setListener(listener: SelectionController) {
        controller = listener
    }

    /** Shows the folder with this bucket id ("0" for all folders). */
    fun setFragmentId(id: String) {
        bucketId = id
        // Before the view exists, only the id is stored, and initViews' load picks it up.
        if (view != null) load()
    }

    override fun initViews() {
        adapter = AlbumAdapter(AlbumSdk.getConfig().enableEdit, items)
        adapter.setItemListener(this)
        val rv = requireView().findViewById<RecyclerView>(R.id.rvAlbum)
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = adapter
        load()
    }

    private fun load() {
        loading?.removeObservers(viewLifecycleOwner)
        val source = viewModel.loadAlbums(type, bucketId)
        loading = source
        source.observe(viewLifecycleOwner) { list ->
            items.clear()
            // With type 0 and, say, 3 media, items holds 4 entries: the text cell at index 0 and
            // the media at 1 to 3. An empty list gets no text cell.
            if (type == 0 && list != null && list.isNotEmpty()) {
                items.add(AlbumItem(null, 0, MediaType2.TYPE_WORD))
            }
            list?.let { items.addAll(it) }
            adapter.notifyDataSetChanged()
            // The empty label depends on the loaded list and not on items, so the text cell alone
            // never hides it.
            requireView().findViewById<TextView>(R.id.tvEmpty).visibility =
                if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun toMediaInfo(item: AlbumItem): MediaInfo? {
        // Items without a data path, such as the text cell, give null and never reach select or
        // the preview.
        val path = item.media?.dataPath ?: return null
        return MediaInfo(path, item.duration, item.type)
    }

    private fun select(media: MediaInfo, position: Int) {
        val controller = controller ?: return
        val number = controller.getMediaPosition(media)
        // The badge number is read from the controller before onMediaSelected is told of the
        // selection.
        if (position >= 0) adapter.showSelectedNumber(position, number)
        controller.onMediaSelected(media, true)
    }

    override fun onItemChanged(position: Int, item: AlbumItem) {
        toMediaInfo(item)?.let { select(it, position) }
    }

    override fun onDataChanged() {
        controller?.exitSelectionMode()
    }

    override fun onItemClicked(item: AlbumItem) {
        val media = toMediaInfo(item) ?: return
        // Matching by path, as AlbumViewModel's add and remove do, both flags start equal, so the
        // result handler sees a change only if the user flips the box.
        val selected = viewModel.getSelectedMedia().any { it.path == media.path }
        preview.launch(PreviewInfo(media, selected, selected))
    }
}
