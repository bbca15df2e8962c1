/*
 * Lets the user reorder pictures passed in under the "Picture" extra, add more through the media
 * picker, and return the sorted list as the result. The incoming list seeds PictureSortAdapter,
 * which shows a four-column grid and calls back into the SortListener methods implemented here.
 * The confirm button reads adapter.sortedPictures, so the returned order comes from the adapter
 * rather than from pictureList.
 */
package com.rensavex.psimage.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.rensavex.psimage.R
import com.rensavex.psimage.adapter.PictureSortAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.PictureSortModel
import com.rensavex.psimage.util.MediaPickerHelper
import kotlinx.android.synthetic.main.activity_picture_sort.*
import java.io.File

class PictureSortActivity : BaseActivity(), PictureSortAdapter.SortListener {
    private lateinit var pictureList: ArrayList<PictureSortModel>
    /**
     * Assigned only after a non-empty list arrives, because init returns before this point when
     * the list is empty.
     */
    private lateinit var adapter: PictureSortAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_picture_sort
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener {
                // With fewer than two pictures, confirming only shows a tip. With two or more, the
                // sorted list goes back under the same "Picture" key it arrived with.
                if (adapter.itemCount >= 2) {
                    val intent = Intent()
                    intent.putExtra("Picture", adapter.sortedPictures)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else
                    showTip(topBar, "至少两张图片！")
            }
        // A missing extra becomes an empty list, and an empty list closes the screen before any
        // adapter or grid setup.
        pictureList = intent.getParcelableArrayListExtra("Picture") ?: arrayListOf()
        if (pictureList.isEmpty()) {
            finish()
            return
        }
        initStatusLayout(flContent)
        adapter = PictureSortAdapter(this, pictureList)
        recycler_picture.layoutManager = GridLayoutManager(this, 4)
        recycler_picture.adapter = adapter
        (recycler_picture.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        adapter.attachRecyclerView(recycler_picture)
        adapter.setSortListener(this)

        // The launcher is registered during setup rather than in the click handler, since
        // registering after the activity has started throws.
        val mediaPickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                val pictures = arrayListOf<PictureSortModel>()
                result.data.forEach {
                    // Paths whose file no longer exists are dropped, so picking three files where
                    // one was deleted adds two pictures, each stamped with the current time.
                    if (File(it.path).exists()) pictures.add(
                        PictureSortModel(
                            it.path,
                            System.currentTimeMillis()
                        )
                    )
                }
                adapter.addPictures(pictures)
            }
        }

        flAddPicture.setOnClickListener {
            // The picker is capped at 100 selections per launch.
            mediaPickerLauncher.launch(MediaPickerHelper.builder().max(100))
        }
    }

    override fun setDeleteVisible(visible: Boolean) {
        fl_picture_delete.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the hint text on the delete area depending on whether isHover is true.
     */
    override fun updateDeleteHint(isHover: Boolean) {
        tv_gif_frame_delete.text = if (isHover) "松手即可删除" else "拖动到此处删除"
    }

    /**
     * Order changes need no handling here, because confirm reads the current order from the
     * adapter.
     */
    override fun onSortChanged(holder: RecyclerView.ViewHolder, list: ArrayList<PictureSortModel>) {

    }
}
