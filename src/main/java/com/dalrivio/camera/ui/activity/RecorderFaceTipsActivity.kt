/*
 * Hosts a five-step face-capture tip walkthrough in a ViewPager2. init fills two parallel lists of
 * string and drawable ids, and the pager adapter builds one FaceTipFragment per position from
 * them. Each page's button calls back into next through IPageListener, which moves the pager
 * forward and wraps from the last page to the first. init must fill the lists before the pager
 * asks for its first page.
 */
package com.dalrivio.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalrivio.camera.R
import com.dalrivio.camera.ui.face.FaceTipFragment
import com.dalrivio.camera.ui.face.IPageListener
import com.dalrivio.common.base.BaseActivity

class RecorderFaceTipsActivity : BaseActivity(), IPageListener {
    override fun getLayoutId(): Int {
        return R.layout.camera_activity_record_face_tips
    }

    /**
     * tipTextIds and tipImageIds are parallel: the page at position i shows tipTextIds[i] with
     * tipImageIds[i], so both must keep the same order and length.
     */
    private val tipTextIds = ArrayList<Int>()
    private val tipImageIds = ArrayList<Int>()

    override fun init() {
        findViewById<ImageView>(R.id.btnLeft).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.camera_face_tip_title))
        // Clearing first keeps each list at exactly five entries if init runs again on the same
        // instance.
        tipTextIds.clear()
        tipTextIds.add(R.string.camera_face_tip_1)
        tipTextIds.add(R.string.camera_face_tip_2)
        tipTextIds.add(R.string.camera_face_tip_3)
        tipTextIds.add(R.string.camera_face_tip_4)
        tipTextIds.add(R.string.camera_face_tip_5)

        tipImageIds.clear()
        tipImageIds.add(R.drawable.camera_face_1)
        tipImageIds.add(R.drawable.camera_face_2)
        tipImageIds.add(R.drawable.camera_face_3)
        tipImageIds.add(R.drawable.camera_face_4)
        tipImageIds.add(R.drawable.camera_face_5)

        findViewById<ViewPager2>(R.id.vpTips).adapter =
            object : androidx.viewpager2.adapter.FragmentStateAdapter(this) {
                override fun createFragment(position: Int): Fragment {
                    val msgId = tipTextIds[position]
                    val img = tipImageIds[position]
                    // Positions are 0-based but the fragment receives position + 1, so position 0
                    // is shown as "Step 1".
                    return FaceTipFragment.newInstance(position + 1, msgId, img)
                }

                override fun getItemCount(): Int {
                    // Must stay equal to the size of both id lists, so adding a tip means changing
                    // this number as well.
                    return 5
                }

            }
    }

    override fun next() {
        val current = findViewById<ViewPager2>(R.id.vpTips).currentItem
        // With five tips the last index is 4. From page 4 the pager jumps back to 0 without
        // animation, while from page 1 it smooth-scrolls to 2.
        if (current == tipTextIds.size - 1) {
            findViewById<ViewPager2>(R.id.vpTips).setCurrentItem(0, false)
        } else {
            findViewById<ViewPager2>(R.id.vpTips).setCurrentItem(current + 1, true)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context): Intent {
            // Carries no extras, because the pages are built entirely from the ids set in init.
            val args = Intent(context, RecorderFaceTipsActivity::class.java)
            return args
        }
    }
}
