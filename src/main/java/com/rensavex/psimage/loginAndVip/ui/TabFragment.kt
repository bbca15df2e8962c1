/*
 * Shows one VIP privilege card: a caption string and an image loaded with Glide. newInstance
 * stores an index and an isAi flag in the arguments bundle. initKotlinWidget reads them back and
 * uses them to pick the caption resource and the matching entry of either
 * VipDataConfig.aiVipPrivilegeImg or VipDataConfig.vipPrivilegeImg. The AI set covers indexes 0 to
 * 3 and the regular set covers 0 to 9; any other index leaves the layout as inflated.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rensavex.psimage.R
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.loginAndVip.model.VipDataConfig

class TabFragment : BaseFragment() {
    /**
     * This layout must provide the tv1 and iv views that initKotlinWidget fills.
     */
    override fun getLayoutId(): Int = R.layout.fragment_tab

    /**
     * Each view!! throws if the fragment's view has not been created yet, so this must run only
     * after the layout is inflated.
     */
    override fun initKotlinWidget() {
        // Without a "data" key nothing is filled in, and the layout keeps its default content.
        if (arguments != null && arguments?.containsKey("data") == true) {
            val data = arguments?.getInt("data", 0)
            // A missing flag counts as false, which selects the regular privilege set.
            val isAi = arguments?.getBoolean("isAi") ?: false
            if (isAi) {
                // Indexes 0 to 3 pair ai_picter0 to ai_picter3 with the same position in
                // aiVipPrivilegeImg, so that array must hold at least four entries.
                when (data) {
                    0 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.ai_picter0);
                        Glide.with(mActivity)
                            .load(VipDataConfig.aiVipPrivilegeImg[0])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }

                    1 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.ai_picter1);
                        Glide.with(mActivity)
                            .load(VipDataConfig.aiVipPrivilegeImg[1])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    2 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.ai_picter2);
                        Glide.with(mActivity)
                            .load(VipDataConfig.aiVipPrivilegeImg[2])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    3 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.ai_picter3);
                        Glide.with(mActivity)
                            .load(VipDataConfig.aiVipPrivilegeImg[3])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                }
            } else {
                // The caption resource names are not in index order, while the image index always
                // equals data; for example newInstance(1, false) shows picter5 with
                // vipPrivilegeImg[1], and newInstance(5, false) shows picter9 with
                // vipPrivilegeImg[5].
                when (data) {
                    0 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter2);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[0])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }

                    1 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter5);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[1])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    2 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter1);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[2])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    3 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter3);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[3])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    4 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter4);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[4])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    5 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter9);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[5])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    6 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter10);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[6])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    7 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter6);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[7])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    // Index 8 uses picter8 and index 9 uses picter7, so reordering captions means
                    // editing these branches rather than renaming resources.
                    8 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter8);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[8])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                    // vipPrivilegeImg must hold at least ten entries for this branch; a shorter
                    // array throws an index exception here.
                    9 -> {
                        view!!.findViewById<TextView>(R.id.tv1).text = resources.getString(R.string.picter7);
                        Glide.with(mActivity)
                            .load(VipDataConfig.vipPrivilegeImg[9])
                            .into(view!!.findViewById<ImageView>(R.id.iv))
                    }
                }
            }


        }
    }


    companion object {
        /**
         * Index and flag travel in the arguments bundle, which Android restores when it recreates
         * the fragment, rather than through a constructor.
         */
        fun newInstance(data: Int, isAi: Boolean): TabFragment {
            val fragment = TabFragment()
            val args = Bundle()
            // The "data" and "isAi" keys must match the ones read in initKotlinWidget.
            args.putInt("data", data)
            args.putBoolean("isAi", isAi)
            fragment.arguments = args
            return fragment
        }
    }
}
