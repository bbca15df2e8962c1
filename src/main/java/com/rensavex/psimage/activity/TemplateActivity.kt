/*
 * Browses templates by category and can also search them. A view model loads the category list. An
 * "all" entry is added at the front, and the result drives both the horizontal type list and a
 * pager with one TemplateFragment per category. Tab clicks move the pager, and page changes check
 * and scroll the matching tab, so both stay aligned by index. Search results appear in a separate
 * overlay frame, which Back closes before it leaves the screen. The activity also handles the
 * result of an edit launched with request code 102.
 */
package com.rensavex.psimage.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.lannovo.bean.SortBean
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM
import com.lannovo.uisdk.util.ViewFinder
import com.lannovo.widget.loading.CustomLoadingView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.adapter.FragmentAdapter
import com.rensavex.psimage.adapter.TemplateTypeAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.fragment.TemplateFragment
import com.alvaza.base.lib.utils.InputUtls
import com.alvaza.utils.UriUtils
import kotlin.jvm.JvmStatic

class TemplateActivity : BaseActivity() {
    private lateinit var typeAdapter: TemplateTypeAdapter
    /**
     * Set only while a search result is shown; doOnBackPressed uses it to remove that fragment and
     * then clears it.
     */
    private var searchFragment: TemplateFragment? = null

    override fun init() {
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_back).setOnClickListener { doOnBackPressed() }
        //loadingview
        val loading = findViewById<CustomLoadingView>(ViewIds.custom_loading)
        // Cancel is hidden, and reloadLoading returns false, so after an error the loading view
        // offers no way to retry from here.
        loading.setHideCancel(true)
        loading.setBackground(Color.BLACK)
        loading.setListener(object : CustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading():Boolean {
                return false
            }

            override fun onCancel() {
                finish()
            }
        })
        //bottom list
        typeAdapter = TemplateTypeAdapter()
        // The pager moves only when setCheckedPosition reports true. Jumping is not animated
        // (false).
        typeAdapter.setOnItemClickListener { _, _, position ->
            if (typeAdapter.setCheckedPosition(position)) findViewById<QMUIViewPager>(
                ViewIds.qvp_template
            ).setCurrentItem(position, false)
        }
        findViewById<RecyclerView>(ViewIds.recycler_template_type).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = typeAdapter
        }

        loadSortTypes()

        bindSearchListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindSearchListeners() {
        //search
        findViewById<EditText>(ViewIds.et_search).setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN)
                // The overlay opens on the first touch, before any text is typed. Returning false
                // lets the EditText still take focus and show the keyboard.
                findViewById<FrameLayout>(ViewIds.fl_template_search).visibility = View.VISIBLE
            false
        }
        // Only the keyboard's search action is consumed. Other actions go on to default handling.
        findViewById<EditText>(ViewIds.et_search).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    search()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Tab index and page index match because the adapter and the pager are both built from the
     * same list.
     */
    private fun setupPager(data: ArrayList<SortBean>) {
        val fragments = arrayListOf<BaseFragment>()
        data.forEach {
            fragments.add(TemplateFragment.createWithSortBean(it))
        }
        val adapter = FragmentAdapter(supportFragmentManager, fragments)
        findViewById<QMUIViewPager>(ViewIds.qvp_template).apply {
            // Up to four pages on each side of the current one are kept alive, so switching
            // between nearby categories does not recreate them.
            offscreenPageLimit = 4
            setAdapter(adapter)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Called for swipes and for tab clicks alike. Re-checking the tab after a click
                // and scrolling the list keep the selected tab visible.
                override fun onPageSelected(position: Int) {
                    typeAdapter.setCheckedPosition(position)
                    this@TemplateActivity.findViewById<RecyclerView>(ViewIds.recycler_template_type)
                        .scrollToPosition(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }


    }

    private fun loadSortTypes() {
        val vm = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )
            .get(TemplateActivityVM::class.java)
        // A null value is treated as a load failure and shows the error state instead of the
        // pager.
        vm.sortList.observe(this@TemplateActivity, Observer {
            it?.let { data ->
                val list = ArrayList<SortBean>()
                // Example: if the server returns 3 categories, the list holds 4 entries. Index 0
                // is "all", with an empty id, so the pager gets 4 fragments.
                list.add(SortBean("", getString(R.string.lannovo_template_select_media_title_all)))
                list.addAll(data)
                findViewById<CustomLoadingView>(ViewIds.custom_loading).visibility = View.GONE
                typeAdapter.setNewInstance(list)
                setupPager(list)
            } ?: run {
                //error
                findViewById<CustomLoadingView>(ViewIds.custom_loading).loadError(getString(R.string.common_pe_loading_error))
            }
        })
        // The observer is registered first, so the result of this load reaches it.
        vm.loadSortsAsync()
    }

    private fun search() {
        val input = findViewById<EditText>(ViewIds.et_search)
        val text = input.text.toString()
        // Empty input only shows the hint message. The overlay and any previous results stay as
        // they are.
        if (TextUtils.isEmpty(text))
            ViewFinder.showMessage(mActivity, R.string.lannovo_search_hint)
        else {
            findViewById<FrameLayout>(ViewIds.fl_template_search).visibility = View.VISIBLE
            // Each search builds a fresh fragment, and replace swaps out the previous result in
            // the overlay container.
            searchFragment = TemplateFragment.createWithText(text)
            mActivity.supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fl_template_search,
                    searchFragment!!
                ).commitAllowingStateLoss()
            InputUtls.hideKeyboard(findViewById(ViewIds.et_search))
        }
    }

    override fun doOnBackPressed() {
        // While the overlay is visible, Back only closes the search: it hides the frame, clears
        // the text, removes the result fragment and hides the keyboard.
        if (findViewById<FrameLayout>(ViewIds.fl_template_search).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(ViewIds.fl_template_search).visibility = View.GONE
            findViewById<EditText>(ViewIds.et_search).setText("")
            if (searchFragment != null) {
                mActivity.supportFragmentManager.beginTransaction().remove(searchFragment!!)
                    .commitAllowingStateLoss()
                searchFragment = null
            }
            InputUtls.hideKeyboard(findViewById(ViewIds.et_search))
        } else {
            super.doOnBackPressed()
        }
    }

    override fun doOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.doOnActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                102 -> {
                    // A missing "edit_result" extra, or a path that cannot be resolved to a
                    // non-empty absolute path, ends handling with no feedback.
                    val editPath = data?.getStringExtra("edit_result") ?: return
                    val saveFile = UriUtils.getAbsolutePath(mContext, editPath)
                    if (saveFile.isNullOrEmpty()) return
                    // VIP users get only a toast that the image was saved. Other users are sent to
                    // ExportPreviewActivity with the saved file path.
                    if (UserManager.getInstance().isVip) {
                        Toast.makeText(this, "图片已保存", Toast.LENGTH_SHORT).show()
                    } else {
                        ExportPreviewActivity.start(mContext, saveFile)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_template

    companion object TemplateIntentFactory {
        @JvmStatic
        fun buildIntent(context: Context): Intent =
            Intent(context, TemplateActivity::class.java)
    }
}
