/*
 * Feeds a banner with drawable resource ids: each page inflates item_home_banner and sets the id
 * directly on its image, so no image loading library is involved.
 */
package com.rensavex.psimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.rensavex.psimage.R
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(data: ArrayList<Int>) : BannerAdapter<Int, HomeBannerAdapter.Holder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_banner, parent, false))
    }

    override fun onBindView(holder: Holder, data: Int, position: Int, size: Int) {
        holder.showImage(data)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * data must be a drawable resource id, since it goes straight to setImageResource.
         */
        fun showImage(data: Int){
            itemView.findViewById<ImageView>(R.id.iv_item).setImageResource(data)
        }
    }
}
