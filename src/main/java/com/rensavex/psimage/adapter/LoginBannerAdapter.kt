/*
 * Feeds the login banner with LoginBannerModel pages. The main image is loaded from img through
 * Glide, and fg optionally adds a second image from a resource id.
 */
package com.rensavex.psimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.LoginBannerModel
import com.youth.banner.adapter.BannerAdapter

class LoginBannerAdapter(data: ArrayList<LoginBannerModel>) :
    BannerAdapter<LoginBannerModel, LoginBannerAdapter.Holder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_login_banner, parent, false)
            )

    override fun onBindView(holder: Holder, data: LoginBannerModel, position: Int, size: Int) {
        holder.bindBanner(data)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindBanner(model: LoginBannerModel) = with(itemView) {
            // Glide loads this asynchronously, using the item view's context.
            Glide.with(context).load(model.img).into(findViewById<ImageView>(R.id.iv_item1))

            val ivItem2: ImageView = findViewById(R.id.iv_item2)
            // Resource id 0 means no foreground. Both branches set visibility because holders are
            // recycled, and a page without fg would otherwise keep a previous page's visible
            // image.
            if (model.fg == 0){
                ivItem2.visibility = View.GONE
            }else{
                ivItem2.visibility = View.VISIBLE
                ivItem2.setImageResource(model.fg)
            }
        }
    }
}
