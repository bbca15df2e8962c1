/*
 * Runs the album picker. On first creation it puts the gallery fragment in its container, then
 * wires the camera button, the selection strip, the folder list and the materials tab from the
 * AlbumSdk config. In normal mode picks go into AlbumViewModel's selection, and the activity
 * finishes with their paths under EXTRA_MEDIA_LIST, either on Next or once maxCount items are
 * chosen; a camera result ends it the same way. In template mode, started through
 * createTemplateIntent, picks are placed into the template's slots, and Next returns the slots'
 * image objects under EXTRA_IMAGE_LIST.
 */
package com.lannovo.album.uisdk.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvaza.models.PEImageObject
import com.lannovo.album.R
import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.album.callback.MediaSelectionListener
import com.lannovo.album.callback.NameListener
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.helper.CallbackHelper
import com.lannovo.album.uisdk.ui.adapter.DirectoryAdapter
import com.lannovo.album.uisdk.ui.adapter.MaterialPagerAdapter
import com.lannovo.album.uisdk.ui.adapter.MaterialTitleAdapter
import com.lannovo.album.uisdk.ui.adapter.MediaCheckedTemplateAdapter
import com.lannovo.album.uisdk.ui.adapter.SelectedAdapter
import com.lannovo.album.uisdk.ui.fragment.GalleryFragment
import com.lannovo.album.uisdk.viewmodel.AlbumViewModel
import com.lannovo.album.uisdk.viewmodel.MaterialViewModel
import com.lannovo.bean.template.RReplaceMedia

/**
 * The album picker. It hosts GalleryFragment (the photo/video/all pages of the media store) and,
 * when the config names a material server, the materials tab (MaterialItemFragment pages). Picking
 * returns the chosen paths as "media_list"; the camera tile opens the host's camera contract
 * (AlbumSdk.init's AlbumContractProvider) and returns what it shot. Opened with
 * createTemplateIntent it fills the template's slots and returns them as "_image_list".
 */
class AlbumActivity : AppCompatActivity(), MediaSelectionListener, NameListener {

    /** Video suffixes the album leaves out: formats the editor can't decode. */
    class ExcludeHelper {
        private val suffixes = listOf(".rmvb", ".rm", ".wmv", ".flv")

        /**
         * Returns the same fixed list on every call.
         */
        fun excludedSuffixes(): List<String> = suffixes
    }

    companion object {
        const val EXTRA_MEDIA_LIST = "media_list"
        const val EXTRA_IMAGE_LIST = "_image_list"
        /**
         * Only a flag travels in the intent; the slot list itself is kept in pendingTemplate.
         */
        private const val EXTRA_TEMPLATE = "_template"

        @JvmField
        val excludeHelper = ExcludeHelper()

        /** The slots of the template the next template album fills; handed over in memory. */
        private var pendingTemplate: ArrayList<RReplaceMedia>? = null

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, AlbumActivity::class.java)

        @JvmStatic
        fun createTemplateIntent(context: Context, list: ArrayList<RReplaceMedia>?): Intent {
            // The list goes into a static field before the intent exists, so a second call before
            // the activity reads it replaces the first list. A null list becomes an empty one,
            // which keeps Next disabled.
            pendingTemplate = list ?: ArrayList()
            return createIntent(context).putExtra(EXTRA_TEMPLATE, true)
        }
    }

    /**
     * Lazy, so each view model is fetched on first use and scoped to this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this)[AlbumViewModel::class.java] }
    private val materialViewModel by lazy { ViewModelProvider(this)[MaterialViewModel::class.java] }
    private var cameraLauncher: ActivityResultLauncher<Void?>? = null
    private var templateAdapter: MediaCheckedTemplateAdapter? = null
    private lateinit var selectedAdapter: SelectedAdapter
    private var directoryAdapter: DirectoryAdapter? = null
    private val directories = ArrayList<DirectoryInfo>()
    /**
     * Media type the folder list is loaded for; it starts as config.quality and is changed by page
     * swipes only when quality is 0.
     */
    private var mediaType = 0
    /**
     * Set while a categories request runs or after one succeeds, so further tab taps load nothing
     * more.
     */
    private var materialsLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity_album)
        val config = AlbumSdk.getConfig()
        mediaType = config.quality
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself. commitNow makes the fragment exist before the rest of onCreate runs.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.galleryContainer, GalleryFragment.newInstance())
                .commitNow()
        }
        findViewById<View>(R.id.tvBack).setOnClickListener { finish() }
        initCamera(config.getIsShowCamera())
        initSelection()
        initDirectories()
        initMaterials(config.baseUrl.isNotEmpty())
    }

    private fun initCamera(showCamera: Boolean) {
        val camera = findViewById<View>(R.id.tvCamera)
        // The camera is hidden when the config turns it off or when no contract provider was
        // registered.
        val contract = if (showCamera) CallbackHelper.getCameraContract() else null
        if (contract == null) {
            camera.visibility = View.GONE
            return
        }
        // Registered in onCreate, since AndroidX requires result launchers to be registered before
        // the activity is started.
        cameraLauncher = registerForActivityResult(contract) { paths ->
            if (!paths.isNullOrEmpty()) finishWithPaths(paths)
        }
        // The contract takes no input, so null is launched.
        camera.setOnClickListener { cameraLauncher?.launch(null) }
    }

    private fun initSelection() {
        val next = findViewById<Button>(R.id.btnNext)
        val rvSelected = findViewById<RecyclerView>(R.id.rvSelected)
        rvSelected.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Template mode needs both the flag and a stored list; if the static list is null, the
        // normal selection is used.
        val template = if (intent.getBooleanExtra(EXTRA_TEMPLATE, false)) pendingTemplate else null
        if (template != null) {
            val adapter = MediaCheckedTemplateAdapter(template)
            adapter.addChildClickViewIds(R.id.iv_delete)
            adapter.setOnItemChildClickListener { _, _, position ->
                adapter.placeMedia(null, position)
                // Next stays enabled only while the count the adapter reports equals the number of
                // slots.
                next.isEnabled = adapter.getMediaCount() == adapter.data.size
            }
            templateAdapter = adapter
            rvSelected.adapter = adapter
            // An empty template keeps Next disabled because there is nothing to fill.
            next.isEnabled = template.isNotEmpty() && adapter.getMediaCount() == template.size
            next.setOnClickListener { finishWithTemplate() }
            return
        }
        // selectedAdapter is set only on this normal-mode path.
        selectedAdapter = SelectedAdapter(viewModel.getSelectedMedia())
        selectedAdapter.addChildClickViewIds(R.id.ivDelete)
        // The position indexes the view model's list, which is the list the adapter was built on.
        selectedAdapter.setOnItemChildClickListener { _, _, position ->
            viewModel.removeMedia(viewModel.getSelectedMedia()[position])
        }
        rvSelected.adapter = selectedAdapter
        // Each change to the selection redraws the whole strip, and Next is enabled while at least
        // one item is chosen.
        viewModel.getSelectedLiveData().observe(this) { list ->
            selectedAdapter.notifyDataSetChanged()
            next.isEnabled = list.isNotEmpty()
        }
        next.setOnClickListener { finishWithPaths(ArrayList(viewModel.getSelectedMedia().map { it.path })) }
    }

    private fun initDirectories() {
        val folder = findViewById<TextView>(R.id.tvFolder)
        val rvDirectory = findViewById<RecyclerView>(R.id.rvDirectory)
        rvDirectory.layoutManager = LinearLayoutManager(this)
        folder.setOnClickListener {
            if (rvDirectory.visibility == View.VISIBLE) {
                rvDirectory.visibility = View.GONE
                return@setOnClickListener
            }
            rvDirectory.visibility = View.VISIBLE
            // Folders are loaded again each time the list opens, for the media type current at
            // that moment.
            viewModel.loadDirectories(mediaType).observe(this) { list ->
                directories.clear()
                // Refilled in place because the adapter holds this same list object.
                list?.let { directories.addAll(it) }
                // The adapter is made on the first result and reused for every later one.
                val adapter = directoryAdapter ?: DirectoryAdapter(directories).also { adapter ->
                    adapter.setOnItemClickListener { _, _, position ->
                        val info = directories[position]
                        adapter.selectByName(info.name)
                        // Id "0" is the all-media bucket, so it shows the string resource instead
                        // of its folder name.
                        folder.text = if (info.id == "0") getString(R.string.album_all_folders) else info.name
                        rvDirectory.visibility = View.GONE
                        // Asks the view model to list this bucket for the current media type.
                        viewModel.selectDirectory(mediaType, info.id)
                    }
                    directoryAdapter = adapter
                    rvDirectory.adapter = adapter
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun initMaterials(hasServer: Boolean) {
        val tabMaterial = findViewById<View>(R.id.tvTabMaterial)
        val gallery = findViewById<View>(R.id.galleryContainer)
        val material = findViewById<View>(R.id.llMaterial)
        val folder = findViewById<View>(R.id.tvFolder)
        // Without a server base url the materials tab is hidden and nothing else is wired.
        if (!hasServer) {
            tabMaterial.visibility = View.GONE
            return
        }
        findViewById<View>(R.id.tvTabAlbum).setOnClickListener {
            material.visibility = View.GONE
            gallery.visibility = View.VISIBLE
            folder.visibility = View.VISIBLE
        }
        tabMaterial.setOnClickListener {
            gallery.visibility = View.GONE
            folder.visibility = View.GONE
            // The folder list belongs to the gallery, so it is closed along with it.
            findViewById<View>(R.id.rvDirectory).visibility = View.GONE
            material.visibility = View.VISIBLE
            if (!materialsLoaded) loadSorts()
        }
    }

    private fun loadSorts() {
        // Set before the request starts, so taps made while it runs do not send a second one.
        materialsLoaded = true
        materialViewModel.loadSorts(AlbumSdk.getSdkVersion()).observe(this) { result ->
            val sorts = result.getOrNull()
            if (sorts == null) {
                // A failed request may be tried again with the next tap on the tab.
                materialsLoaded = false
                return@observe
            }
            val rvTitle = findViewById<RecyclerView>(R.id.rvMaterialTitle)
            val pager = findViewById<ViewPager>(R.id.vpMaterial)
            // The pager and the title row are built from the same sorts, so a title index is also
            // a page index.
            val titles = MaterialTitleAdapter(sorts.toMutableList())
            titles.setOnItemClickListener { _, _, position -> pager.currentItem = position }
            rvTitle.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvTitle.adapter = titles
            pager.adapter = MaterialPagerAdapter(supportFragmentManager, sorts, this)
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    titles.setSelectedPosition(position)
                }
            })
        }
    }

    /** A picked material (its downloaded file) is chosen like a picture of the album. */
    override fun onNameChanged(name: String) {
        // A downloaded material becomes an image pick with duration 0.
        val media = MediaInfo(name, 0, MediaType2.TYPE_IMAGE)
        // In template mode the view model is skipped; onMediaChecked places the item into a slot
        // instead.
        if (templateAdapter == null) viewModel.addMedia(media)
        onMediaChecked(media, true)
    }

    override fun onMediaChecked(item: MediaInfo?, checked: Boolean) {
        // Only checks act here; a null item or an uncheck does nothing.
        if (item == null || !checked) return
        val template = templateAdapter
        if (template != null) {
            // Text-board items are never placed into template slots, but the Next state is still
            // refreshed.
            if (item.type != MediaType2.TYPE_WORD) {
                template.placeMedia(PEImageObject(this, item.path))
            }
            findViewById<Button>(R.id.btnNext).isEnabled = template.getMediaCount() == template.data.size
            return
        }
        // The pick ends as soon as the config's number of items is chosen.
        val maxCount = AlbumSdk.getConfig().maxCount
        // A maxCount below 1 counts as 1, so a config of 0 finishes after the first pick; with
        // maxCount 3 the third check finishes.
        if (viewModel.getSelectedMedia().size >= maxCount.coerceAtLeast(1)) {
            finishWithPaths(ArrayList(viewModel.getSelectedMedia().map { it.path }))
        }
    }

    override fun onCurrentPositionChanged(position: Int) {
        // With the three pages the page index is the media type the folders are listed for.
        if (AlbumSdk.getConfig().quality == 0) mediaType = position
    }

    private fun finishWithPaths(paths: ArrayList<String>) {
        // The paths list is the same shape for gallery picks and camera shots.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_MEDIA_LIST, paths))
        finish()
    }

    private fun finishWithTemplate() {
        val adapter = templateAdapter ?: return
        val images = ArrayList<PEImageObject>()
        // Slots without media are skipped.
        adapter.data.forEach { slot -> slot.mediaObject?.let { images.add(it) } }
        // Clears the static handoff once the result has been built from the adapter.
        pendingTemplate = null
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_IMAGE_LIST, images))
        finish()
    }
}
