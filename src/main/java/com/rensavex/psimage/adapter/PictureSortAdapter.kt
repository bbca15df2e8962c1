package com.rensavex.psimage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.PictureSortModel
import java.util.Collections

/**
 * The pictures in their order: a long press drags one to another place, or below the list onto the
 * delete area, where releasing it removes it.
 */
class PictureSortAdapter(private val context: Context, private val pictures: ArrayList<PictureSortModel>) :
    RecyclerView.Adapter<PictureSortAdapter.Holder>() {

    interface SortListener {
        fun setDeleteVisible(visible: Boolean)
        fun updateDeleteHint(isHover: Boolean)
        fun onSortChanged(holder: RecyclerView.ViewHolder, list: ArrayList<PictureSortModel>)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_picture)
    }

    private var sortListener: SortListener? = null

    val sortedPictures: ArrayList<PictureSortModel> get() = ArrayList(pictures)

    fun setSortListener(listener: SortListener) {
        sortListener = listener
    }

    fun addPictures(list: List<PictureSortModel>) {
        val start = pictures.size
        pictures.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_picture_sort, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(pictures[position].path).into(holder.image)
    }

    override fun getItemCount() = pictures.size

    fun attachRecyclerView(recyclerView: RecyclerView) {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            private var hover = false

            override fun getMovementFlags(rv: RecyclerView, holder: RecyclerView.ViewHolder) =
                makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
                )

            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                Collections.swap(pictures, from.adapterPosition, to.adapterPosition)
                notifyItemMoved(from.adapterPosition, to.adapterPosition)
                sortListener?.onSortChanged(to, pictures)
                return true
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}

            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) sortListener?.setDeleteVisible(true)
            }

            override fun onChildDraw(
                c: android.graphics.Canvas, rv: RecyclerView, holder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                super.onChildDraw(c, rv, holder, dX, dY, actionState, isCurrentlyActive)
                val over = holder.itemView.bottom + dY > rv.height
                if (isCurrentlyActive && over != hover) {
                    hover = over
                    sortListener?.updateDeleteHint(over)
                }
            }

            override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(rv, holder)
                sortListener?.setDeleteVisible(false)
                val position = holder.adapterPosition
                if (hover && position != RecyclerView.NO_POSITION) {
                    pictures.removeAt(position)
                    notifyItemRemoved(position)
                }
                hover = false
                sortListener?.updateDeleteHint(false)
            }
        }).attachToRecyclerView(recyclerView)
    }
}
