/*
 * Shows saved records in a two-column grid, filtered by a type picked from a popup list and a date
 * picked in a bottom-sheet wheel. Both filters, held in currentDate and the draft_type label, go
 * to the view model's loadLitePal, and each list that listSaveLiveData then emits replaces the
 * grid's contents. initKotlinWidget wires the views, creates the view model and builds the date
 * sheet. The type popup exists only after listPopLiveData emits a list, so the type button depends
 * on that emission having happened. A selection mode lets the user delete picked records, and a
 * RecordRefreshEvent reloads the grid with the current filters.
 */
package com.rensavex.psimage.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.DraftsActivity
import com.rensavex.psimage.activity.MainActivity
import com.rensavex.psimage.activity.PreviewActivity
import com.rensavex.psimage.adapter.RecordAlAdapter
import com.rensavex.psimage.adapter.RecordPopAdapter
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.entity.CurrentDate
import com.rensavex.psimage.entity.RecordListViewModel
import com.rensavex.psimage.loginAndVip.model.RecordRefreshEvent
import com.rensavex.psimage.loginAndVip.model.SaveRecord
import com.rensavex.psimage.util.ThisUtils
import com.rensavex.psimage.util.click.singleClick
import kotlinx.android.synthetic.main.fragment_ai_history.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AIHistoryFragment : BaseFragment(), RecordAlAdapter.Listener {
    lateinit var bottomTimeDialog: BottomSheetDialog
    private lateinit var mRecordListViewModel: RecordListViewModel
    lateinit var recordAlAdapter: RecordAlAdapter
    lateinit var popupWindow: PopupWindow
    lateinit var popTypeRv: RecyclerView
    lateinit var popTypeAdapter: RecordPopAdapter
    /**
     * Shared date filter read by every reload; it is reset to CurrentDate(0, 0) at start and when
     * the date is cleared.
     */
    lateinit var currentDate: CurrentDate


    override fun getLayoutId(): Int = R.layout.fragment_ai_history

    override fun initKotlinWidget() {
        draft_mine.singleClick { if (mActivity is MainActivity) (mActivity as MainActivity).openDrawer() }
        draft_go.singleClick { activity?.startActivity<DraftsActivity>() }
        draft_type.singleClick {
            popupWindow.showAsDropDown(draft_type)
        }
        draft_time.singleClick { if (!bottomTimeDialog.isShowing) bottomTimeDialog.show() }
        recycler_drafts.layoutManager = GridLayoutManager(mContext, 2)
        recycler_drafts.addItemDecoration(getItemDecoration())
        recordAlAdapter = RecordAlAdapter(this)
        recycler_drafts.adapter = recordAlAdapter

        // The view model is scoped to this fragment and built through AndroidViewModelFactory with
        // the application context.
        mRecordListViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(App.context)
        ).get(RecordListViewModel::class.java)
        mRecordListViewModel.loadPop()
        currentDate = CurrentDate(0, 0)
        // The first load uses whatever label draft_type shows, so the layout's text serves as the
        // starting type filter.
        mRecordListViewModel.loadLitePal(currentDate, draft_type.text.toString())
        mRecordListViewModel.listPopLiveData.observe(this) {
            it?.let { activePop -> initPop(activePop) }
        }
        mRecordListViewModel.listSaveLiveData.observe(this) {
            it?.let { recordList -> recordAlAdapter.setNewInstance(recordList) }
        }
        draft_cancel.singleClick {
            // The mode is decided by the button's own label: "选择" means selection is off, so this
            // branch turns it on, shows the delete button and tells the adapter.
            if ("选择" == draft_cancel.text.toString()) {
                draft_cancel.text = "取消选择"
                tv_rv_clear.visibility = View.VISIBLE
                recordAlAdapter.updatePicker(true)
            } else {
                draft_cancel.text = "选择"
                tv_rv_clear.visibility = View.GONE
                recordAlAdapter.updatePicker(false)
            }
        }
        tv_rv_clear.singleClick {
            // The confirm dialog appears only when at least one item is picked; with none picked
            // the tap does nothing.
            if (recordAlAdapter.pickerSize() > 0) //弹window
                QMUIDialog.MessageDialogBuilder(mContext).setMessage("确定要删除选中吗？")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // Runs in lifecycleScope, so the work is cancelled with the fragment. Each
                        // picked record is deleted through the view model and then removed from
                        // the adapter.
                        lifecycleScope.launch {
                            for (s in recordAlAdapter.pickerData()) {
                                mRecordListViewModel.deleteLitePal(s)
                                recordAlAdapter.remove(s)
                            }
                            recordAlAdapter.clearPicker(false)
                            // Once the grid is empty, selection is switched off in the adapter.
                            if (recordAlAdapter.dataSize() == 0) {
                                recordAlAdapter.updatePicker(false)
                            }
                        }
                    }.show()
        }
        initDateView()

    }

    /**
     * Registration is needed for doEventMessage to receive RecordRefreshEvent.
     */
    override fun init() {
        registerEventBus()
    }

    @SuppressLint("SetTextI18n")
    fun initDateView() {
        bottomTimeDialog = BottomSheetDialog(mContext)
        val vDate = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_clear, null)
        val timePickerView: DateWheelLayout = vDate.findViewById(R.id.dateWheelLayout)
        timePickerView.setDateMode(0)
        // Allows dates from twenty years back up to a year from today, with today selected by
        // default.
        timePickerView.setRange(DateEntity.yearOnFuture(-20), DateEntity.yearOnFuture(0))
        timePickerView.setDefaultValue(DateEntity.today())
        // Captured when the sheet is built, so clearing the date restores this original label.
        val defaultTimeText = draft_time.text.toString()
        vDate.findViewById<TextView>(R.id.tvClearDate).singleClick {
            val typeBatch = draft_type.text.toString()
            currentDate = CurrentDate(0, 0)
            draft_time.text = defaultTimeText
            mRecordListViewModel.loadLitePal(currentDate, typeBatch)
            bottomTimeDialog.dismiss()
        }
        vDate.findViewById<TextView>(R.id.tvSubmit).singleClick {
            // The label is built from the selected year, month and day joined with 年, 月 and 日.
            draft_time.text =
                timePickerView.selectedYear.toString() + "年" + timePickerView.selectedMonth + "月" + timePickerView.selectedDay + "日"
            // stampToDate turns the wheel's year, month and day into the CurrentDate that later
            // reloads also use.
            currentDate = ThisUtils.stampToDate(
                timePickerView.selectedYear,
                timePickerView.selectedMonth,
                timePickerView.selectedDay
            )
            if (currentDate != null) {
                val typeBatch = draft_type.text.toString()
                mRecordListViewModel.loadLitePal(currentDate, typeBatch)
            }
            bottomTimeDialog.dismiss()
        }
        bottomTimeDialog.setContentView(vDate)
    }

    @SuppressLint("InflateParams")
    private fun initPop(listPop: List<String>) {
        // Rebuilt on each listPopLiveData emission, replacing popupWindow and its adapter.
        val view: View = layoutInflater.inflate(R.layout.record_pop, null)
        popTypeRv = view.findViewById(R.id.pop_rv)
        popTypeRv.layoutManager = LinearLayoutManager(context)
        popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Focusable lets the popup take focus, so key presses such as back reach it.
        popupWindow.isFocusable = true
        popTypeAdapter = RecordPopAdapter()
        popTypeRv.adapter = popTypeAdapter
        popTypeAdapter.setNewInstance(listPop.toMutableList())
        // The clicked position indexes listPop, so the label becomes that type, and the list
        // reloads with the current date filter.
        popTypeAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, v: View, position: Int ->
            draft_type.text = listPop[position]
            mRecordListViewModel.loadLitePal(currentDate, draft_type.text.toString())
            popupWindow.dismiss()
        }
    }

    /**
     * Gives each of the two grid columns a 16dp outer margin and a 12dp inner one.
     */
    private fun getItemDecoration() = object : RecyclerView.ItemDecoration() {
        val dp16 = QMUIDisplayHelper.dp2px(mContext, 16)
        val dp12 = QMUIDisplayHelper.dp2px(mContext, 12)

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Odd adapter positions sit in the right column. For example, position 3 gets left 12
            // and right 16, so the gap between columns is 24dp.
            if (parent.getChildAdapterPosition(view) % 2 != 0) {
                outRect.right = dp16
                outRect.left = dp12
            } else {
                outRect.right = dp12
                outRect.left = dp16
            }
        }
    }

    /**
     * This Listener callback is left empty here.
     */
    override fun updatePicker(isAllPicker: Boolean) {}
    /**
     * Opens a preview of the tapped record using its picture path, title and type.
     */
    override fun onItemClick(position: Int) {
        val record: SaveRecord = recordAlAdapter.getItem(position)
        PreviewActivity.showPreviewActivity(requireContext(), record.picPath, record.saveTitle, record.type)
    }

    /**
     * Delivered on the main thread and reloads with the current date and the type label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: RecordRefreshEvent) {
        mRecordListViewModel.loadLitePal(currentDate, draft_type.text.toString())
    }

}
