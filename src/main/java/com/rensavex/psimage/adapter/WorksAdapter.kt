package com.rensavex.psimage.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.zendarel.media.picker.model.MediaModel

/** The saved works: a tap on a picture opens it, a tap on its check mark checks it for deletion. */
class WorksAdapter : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_works) {

    interface ModelClickListener {
        fun onModelClick(model: MediaModel)
    }

    val checkedModels = arrayListOf<MediaModel>()
    private var modelClickListener: ModelClickListener? = null

    init {
        addChildClickViewIds(R.id.iv_works_check)
        setOnItemChildClickListener { _, _, position ->
            val model = getItem(position)
            if (!checkedModels.remove(model)) checkedModels.add(model)
            notifyItemChanged(position)
        }
        setOnItemClickListener { _, _, position -> modelClickListener?.onModelClick(getItem(position)) }
    }

    fun setModelClickListener(listener: ModelClickListener) {
        modelClickListener = listener
    }

    fun removeModel(model: MediaModel) {
        checkedModels.remove(model)
        remove(model)
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_works))
        holder.getView<ImageView>(R.id.iv_works_check).isSelected = item in checkedModels
    }
}
