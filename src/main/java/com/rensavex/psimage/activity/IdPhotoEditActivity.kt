/*
 * Edits an ID photo and saves it: the picture is shown in a frame sized to the model's electronic
 * aspect ratio, and the user can pick a background color, overlay one clothes sticker and apply
 * skin smoothing and whitening. init validates the intent extras before any other method touches
 * the lateinit fields, then loadImage and setupViews run. The loaded bitmap is kept as the view's
 * originalBitmap, and each beauty pass filters a fresh copy of it. Saving runs
 * fillTransparentPixels on a worker thread, layers the result and the sticker bitmap over a canvas
 * filled with selectedColor at the model's electronic size, and writes the file on another thread.
 * selectedColor is shared by the preview background, the transparent-pixel fill and the save
 * canvas.
 */
package com.rensavex.psimage.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.adapter.ClothesThumbAdapter
import com.rensavex.psimage.adapter.ColorAdapter
import com.rensavex.psimage.entity.IdPhotoModel
import com.rensavex.psimage.entity.RefreshWorksEvent
import com.rensavex.psimage.util.BitmapUtils
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.zoom.SuperImageView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.concurrent.thread

class IdPhotoEditActivity : BaseActivity() {

    companion object {
        /**
         * Puts the extras under the keys "IdPhotoModel" and "Picture", which init reads back. A
         * null context launches nothing. A null model or an empty picture makes the new activity
         * finish at once.
         */
        fun start(context: Context?, idPhotoModel: IdPhotoModel?, picture: String) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context,
                    IdPhotoEditActivity::class.java,
                    arrayOf("IdPhotoModel" to idPhotoModel, "Picture" to picture)
                )
            }
        }
    }

    /**
     * Both lateinit fields are set only in init, after validation, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var path: String
    private lateinit var idPhotoModel: IdPhotoModel

    override fun getLayoutId(): Int = R.layout.activity_id_photo_edit

    /**
     * Menu index 0 is JPG and index 1 is PNG, so which == 0 maps to the jpg flag of
     * saveWithFormat.
     */
    override fun showSaveDialog() {
        super.showSaveDialog()
        QMUIDialog.MenuDialogBuilder(this)
            .setTitle("保存格式")
            .addItems(arrayOf("JPG", "PNG")) { dialog, which ->
                dialog.dismiss()
                saveWithFormat(which == 0)
            }
            .show()
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("调整照片")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener {
            askPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }

        val picture = intent.getStringExtra("Picture")
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")

        // Returning here keeps setupContainer, loadImage and setupViews from running with unset
        // fields.
        if (picture.isNullOrEmpty() || model == null) {
            finish()
            return
        }
        path = picture
        idPhotoModel = model

        // The fields must be assigned before this point because loadImage reads path and
        // idPhotoModel.
        setupContainer(findViewById(ViewIds.fl_container))
        loadImage()
        setupViews()
    }

    /**
     * Starts as white, matching the first entry of createColorList. It is written on the UI thread
     * and read on the worker thread in fillTransparentPixels.
     */
    private var selectedColor = Color.WHITE

    private fun loadImage() {
        showLoading("正在加载图片")
        // Posting to the frame defers the load until layout has run, so the frame's width and
        // height used in the ratio check are measured values rather than zero.
        findViewById<FrameLayout>(ViewIds.fl_picture).post {
            Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    showErrorTip(findViewById(ViewIds.top_bar), "图片错误")
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val superImageView = findViewById<SuperImageView>(ViewIds.image_view)
                    superImageView.setImageBitmap(resource)
                    // Keeping the unfiltered bitmap lets updateBeauty always filter from the
                    // source, so repeated slider changes do not stack effects.
                    superImageView.originalBitmap = resource

                    val frameLayout = findViewById<FrameLayout>(ViewIds.fl_picture)
                    val layoutParams = frameLayout.layoutParams
                    // The frame is fitted inside its measured area at the model's ratio. For
                    // example, a 295x413 model gives about 0.714; in a 1000x800 frame (ratio 1.25)
                    // the else branch runs, giving width 571 and height 800. A model wider than
                    // the frame fills the width instead.
                    val ratio = idPhotoModel.electronicWidth.toFloat() / idPhotoModel.electronicHeight.toFloat()
                    if (ratio > frameLayout.width.toFloat() / frameLayout.height.toFloat()) {
                        layoutParams.width = frameLayout.width
                        layoutParams.height = (frameLayout.width.toFloat() / ratio).toInt()
                    } else {
                        layoutParams.width = (ratio * frameLayout.height.toFloat()).toInt()
                        layoutParams.height = frameLayout.height
                    }
                    frameLayout.layoutParams = layoutParams
                    hideLoading()
                }
            })
        }
    }

    /**
     * Sets up the output image in layers: a solid selectedColor canvas at electronic size, the
     * captured photo with its transparent pixels filled, then the sticker layer if any sticker
     * exists.
     */
    private fun saveWithFormat(jpg: Boolean) {
        showLoading("正在保存")
        fillTransparentPixels { filledPhoto ->
            var bitmap = Bitmap.createBitmap(
                idPhotoModel.electronicWidth,
                idPhotoModel.electronicHeight,
                Bitmap.Config.ARGB_8888
            )
            Canvas(bitmap).drawColor(selectedColor)
            bitmap = BitmapUtils.combineBitmap(bitmap, filledPhoto)
            // The sticker layer is composited only when the view holds a sticker. It is locked
            // before its bitmap is taken.
            if (!findViewById<StickerView>(ViewIds.sticker_view).isEmpty()) {
                findViewById<StickerView>(ViewIds.sticker_view).setLocked(true)
                bitmap = BitmapUtils.combineBitmap(bitmap, findViewById<StickerView>(ViewIds.sticker_view).getStickerBitmap())
            }
            // File writing is kept off the UI thread. Afterwards the UI thread hides the loading
            // state and posts RefreshWorksEvent for subscribers before finishing.
            thread {
                if (jpg) {
                    BitmapUtils.saveJpg(this@IdPhotoEditActivity, bitmap)
                } else {
                    BitmapUtils.savePng(this@IdPhotoEditActivity, bitmap)
                }
                // Holds the loading indicator for a further 500 ms after the file is written.
                Thread.sleep(500)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this@IdPhotoEditActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(RefreshWorksEvent())
                    finish()
                }
            }
        }
    }

    private fun setupViews() {
        // Each tab shows exactly one of the three panels (background colors, clothes, beauty) and
        // hides the other two.
        findViewById<RadioGroup>(ViewIds.radio_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_id_photo_clothes -> {
                    findViewById<RecyclerView>(ViewIds.recycler_bg).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_beauty).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_clothes).visibility = View.VISIBLE
                }

                R.id.rb_id_photo_bg -> {
                    findViewById<RecyclerView>(ViewIds.recycler_bg).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.cl_clothes).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_beauty).visibility = View.GONE
                }

                R.id.rb_id_photo_beauty -> {
                    findViewById<RecyclerView>(ViewIds.recycler_bg).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_clothes).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.cl_beauty).visibility = View.VISIBLE
                }
            }
        }

        val colorAdapter = ColorAdapter(createColorList())
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.selectItem(position)) {
                selectedColor = colorAdapter.getItem(position)
                findViewById<FrameLayout>(ViewIds.fl_picture).setBackgroundColor(selectedColor)
            }
        }
        // setSupportsChangeAnimations(false) stops the item crossfade when a selection change
        // rebinds a cell.
        findViewById<RecyclerView>(ViewIds.recycler_bg).apply {
            layoutManager = GridLayoutManager(this@IdPhotoEditActivity, 3)
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
            adapter = colorAdapter
        }

        // Both sliders call updateBeauty only when the touch is released, so the filter runs once
        // per drag rather than on every progress tick.
        findViewById<SeekBar>(ViewIds.seek_bar_beauty1).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                updateBeauty()
            }
        })
        findViewById<SeekBar>(ViewIds.seek_bar_beauty2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                updateBeauty()
            }
        })

        // The woman tab starts selected because the thumbnail list opens at position 0, the start
        // of that group.
        findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).isSelected = true

        // Thumbnails and full-size clothes share indexes. Position 0 is the no-clothes entry and
        // clears every sticker instead of adding one.
        val clothesThumbs = ClothesThumbAdapter(clothesSmall)
        clothesThumbs.setOnItemClickListener { _, _, position ->
            val sticker = findViewById<StickerView>(ViewIds.sticker_view)
            if (position == 0) {
                sticker.removeAllStickers()
            } else {
                // The first pick adds a sticker, and later picks replace the drawable of sticker
                // 0, so repeated choices swap the clothes rather than stack them.
                if (sticker.isEmpty()) {
                    StickerUtils.addSticker(sticker, clothesBig[position])
                } else {
                    sticker.replaceSticker(0, ContextCompat.getDrawable(this, clothesBig[position]))
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_clothes).apply {
            layoutManager = linearLayoutManager
            adapter = clothesThumbs
        }
        findViewById<RecyclerView>(ViewIds.recycler_clothes).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The selected tab follows the last fully visible clothes item
                    val last = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    // Positions 1–6 are women's, 7–12 men's and 13–18 children's clothes. For
                    // example, a last fully visible position of 11 selects tab 2 and 16 selects
                    // tab 3. A value of -1, meaning no item is fully visible, falls to tab 1.
                    updateGenderTabs(if (last >= 15) 3 else if (last >= 9) 2 else 1)
                }
            }
        })
        // The tab clicks jump to positions 0, 9 and 15, the same boundaries the scroll listener
        // uses. Clicking the tab that is already selected does nothing.
        findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).setOnClickListener {
            if (!findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).isSelected) {
                findViewById<RecyclerView>(ViewIds.recycler_clothes).scrollToPosition(0)
                updateGenderTabs(1)
            }
        }
        findViewById<QMUIAlphaTextView>(ViewIds.qtv_man).setOnClickListener {
            if (!findViewById<QMUIAlphaTextView>(ViewIds.qtv_man).isSelected) {
                findViewById<RecyclerView>(ViewIds.recycler_clothes).scrollToPosition(9)
                updateGenderTabs(2)
            }
        }
        findViewById<QMUIAlphaTextView>(ViewIds.qtv_children).setOnClickListener {
            if (!findViewById<QMUIAlphaTextView>(ViewIds.qtv_children).isSelected) {
                findViewById<RecyclerView>(ViewIds.recycler_clothes).scrollToPosition(15)
                updateGenderTabs(3)
            }
        }
        // The sticker view is shown only while it holds at least one sticker.
        findViewById<StickerView>(ViewIds.sticker_view).setOnStickerSizeChangeListener(object : StickerView.OnStickerSizeChangeListener {
            override fun onSizeChange(count: Int) {
                findViewById<StickerView>(ViewIds.sticker_view).visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Leaves the view alone when it has no bitmap. When both sliders are 0, it restores
     * originalBitmap without filtering. Otherwise a worker thread makes a mutable ARGB_8888 copy
     * of the original and filters it in place with smoothing equal to the first slider and
     * whitening equal to the second slider divided by 10 (progress 25 gives 2.5). The copy is then
     * shown on the UI thread.
     */
    private fun updateBeauty() {
        val superImageView = findViewById<SuperImageView>(ViewIds.image_view)
        if (superImageView.bitmap == null) {
            return
        }
        if (findViewById<SeekBar>(ViewIds.seek_bar_beauty1).progress == 0 &&
            findViewById<SeekBar>(ViewIds.seek_bar_beauty2).progress == 0
        ) {
            findViewById<SuperImageView>(ViewIds.image_view).setImageBitmap(
                findViewById<SuperImageView>(ViewIds.image_view).originalBitmap
            )
            return
        }
        showLoading("")
        thread {
            val temp = Bitmap.createBitmap(
                findViewById<SuperImageView>(ViewIds.image_view).originalBitmap
                    .copy(Bitmap.Config.ARGB_8888, true)
            )
            PhotoProcessing.handleSmoothAndWhiteSkin(
                temp,
                findViewById<SeekBar>(ViewIds.seek_bar_beauty1).progress.toFloat(),
                findViewById<SeekBar>(ViewIds.seek_bar_beauty2).progress.toFloat() / 10.0f
            )
            runOnUiThread {
                hideLoading()
                findViewById<SuperImageView>(ViewIds.image_view).setImageBitmap(temp)
            }
        }
    }

    /**
     * Tab 2 is men, tab 3 is children, and any other value selects women. Each branch sets all
     * three tabs so exactly one is selected. INVISIBLE keeps the hidden indicators' layout space.
     */
    private fun updateGenderTabs(tabIndex: Int) {
        when (tabIndex) {
            2 -> {
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).isSelected = false
                findViewById<ImageView>(ViewIds.iv_woman).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_man).isSelected = true
                findViewById<ImageView>(ViewIds.iv_man).visibility = View.VISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_children).isSelected = false
                findViewById<ImageView>(ViewIds.iv_children).visibility = View.INVISIBLE
            }
            3 -> {
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).isSelected = false
                findViewById<ImageView>(ViewIds.iv_woman).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_man).isSelected = false
                findViewById<ImageView>(ViewIds.iv_man).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_children).isSelected = true
                findViewById<ImageView>(ViewIds.iv_children).visibility = View.VISIBLE
            }
            else -> {
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_woman).isSelected = true
                findViewById<ImageView>(ViewIds.iv_woman).visibility = View.VISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_man).isSelected = false
                findViewById<ImageView>(ViewIds.iv_man).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(ViewIds.qtv_children).isSelected = false
                findViewById<ImageView>(ViewIds.iv_children).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Builds six colors with white at index 0, so the adapter's first item matches the initial
     * selectedColor.
     */
    private fun createColorList(): ArrayList<Int> {
        val list = ArrayList<Int>()
        list.add(Color.WHITE)
        val colorValues = listOf("#0191FF", "#FE0000", "#394A58", "#77D6FF", "#98A5AF")
        for (color in colorValues) {
            list.add(Color.parseColor(color))
        }
        return list
    }

    /**
     * Renders the image view into a bitmap on a worker thread, then copies it pixel by pixel. Only
     * fully transparent pixels become selectedColor, and partly transparent ones are kept. A
     * 571x800 view means 456,800 getPixel/setPixel pairs. The callback runs on the UI thread.
     */
    private fun fillTransparentPixels(callback: (Bitmap) -> Unit) {
        thread {
            val temp = BitmapUtils.getBitmapFromView(findViewById<SuperImageView>(ViewIds.image_view))
            val result = Bitmap.createBitmap(temp.width, temp.height, Bitmap.Config.ARGB_8888)

            for (row in 0 until temp.height) {
                for (col in 0 until temp.width) {
                    val pixel = temp.getPixel(col, row)
                    result.setPixel(col, row, if (Color.alpha(pixel) == 0) selectedColor else pixel)
                }
            }
            runOnUiThread {
                callback(result)
            }
        }
    }

    /**
     * Has 19 entries: index 0 is no clothes, 1–6, 7–12 and 13–18 are the three groups that the tab
     * thresholds rely on.
     */
    private val clothesSmall = arrayListOf(
        R.mipmap.ic_id_photo_clothes_no,
        R.mipmap.n01,
        R.mipmap.n02,
        R.mipmap.n03,
        R.mipmap.n04,
        R.mipmap.n05,
        R.mipmap.n06,
        R.mipmap.nan01,
        R.mipmap.nan02,
        R.mipmap.nan03,
        R.mipmap.nan04,
        R.mipmap.nan05,
        R.mipmap.nan06,
        R.mipmap.er01,
        R.mipmap.er02,
        R.mipmap.er03,
        R.mipmap.er04,
        R.mipmap.er05,
        R.mipmap.er06
    )

    /**
     * Must stay index-for-index parallel with clothesSmall. Index 0 is never used as a sticker
     * because position 0 clears the stickers.
     */
    private val clothesBig = arrayListOf(
        R.mipmap.ic_id_photo_clothes_no,
        R.raw.nda01,
        R.raw.nda02,
        R.raw.nda03,
        R.raw.nda04,
        R.raw.nda05,
        R.raw.nda06,
        R.raw.nanda01,
        R.raw.nanda02,
        R.raw.nanda03,
        R.raw.nanda04,
        R.raw.nanda05,
        R.raw.nanda06,
        R.raw.erda01,
        R.raw.erda02,
        R.raw.erda03,
        R.raw.erda04,
        R.raw.erda05,
        R.raw.erda06
    )

}
