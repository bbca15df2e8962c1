/*
 * Drives a two-panel particle adjustment menu. One panel is an area panel, whose add and delete
 * buttons switch a mode. The other is a parameter panel, whose four entries choose whether speed,
 * size, density or tone is adjusted. The host implements Listener and is told of each mode or menu
 * change. It also supplies a ParticleMenuConfig, read once after setup, which sets each entry's
 * value, enabled state and visibility and picks which panel is shown. The host pushes new values
 * back through setMenuValue and reads the chosen parameter from menu.
 */
package com.dalrivio.veflow.ui.fragment.particle

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.config.ParticleMenuConfig
import com.dalrivio.veflow.widget.MenuTextView

class AdjustMenuFragment : BaseFragment() {

    /**
     * Callbacks to the host; onAreaChanged gets true for add mode and false for delete mode.
     */
    interface Listener {
        fun onMenuChanged(menu: Menu)
        fun onAreaChanged(add: Boolean)
        fun onSure()
        fun getConfig(): ParticleMenuConfig
    }

    companion object Factory {
        @JvmStatic
        fun create(): AdjustMenuFragment = AdjustMenuFragment()
    }

    enum class Menu { SPEED, SIZE, DENSITY, TONE }

    var listener: Listener? = null
    /**
     * Changed only through selectMenuImpl, so it matches the highlighted entry; it starts at
     * SPEED, which initView highlights.
     */
    var menu = Menu.SPEED
        private set

    /**
     * Current area mode, kept so setAreaVisibleImpl can report it when the area panel is shown;
     * true matches btnAdd being selected at start.
     */
    private var addMode = true

    override fun getLayoutId() = R.layout.flow_fragment_particle_adjust

    override fun initViews() {
        initView()
        // Posted so the config is applied after initViews returns; if listener is still null then,
        // the whole config is skipped and the area panel is shown.
        requireView().findViewById<MenuTextView>(R.id.menuSpeed).post {
            listener?.getConfig()?.let { config ->
                requireView().findViewById<MenuTextView>(R.id.menuSpeed).setValue(config.speed.value)
                requireView().findViewById<MenuTextView>(R.id.menuSize).setValue(config.size.value)
                requireView().findViewById<MenuTextView>(R.id.menuDensity).setValue(config.density.value)
                requireView().findViewById<MenuTextView>(R.id.menuTone).setValue(config.tone.value)
                requireView().findViewById<MenuTextView>(R.id.menuSpeed).setEnabled(config.speed.enabled)
                requireView().findViewById<MenuTextView>(R.id.menuSize).setEnabled(config.size.enabled)
                requireView().findViewById<MenuTextView>(R.id.menuDensity).setEnabled(config.density.enabled)
                requireView().findViewById<MenuTextView>(R.id.menuTone).setEnabled(config.tone.enabled)
                requireView().findViewById<MenuTextView>(R.id.menuSpeed).setVisibility(
                    if (config.speed.show) View.VISIBLE else View.GONE
                )
                requireView().findViewById<MenuTextView>(R.id.menuSize).setVisibility(
                    if (config.size.show) View.VISIBLE else View.GONE
                )
                requireView().findViewById<MenuTextView>(R.id.menuDensity).setVisibility(
                    if (config.density.show) View.VISIBLE else View.GONE
                )
                requireView().findViewById<MenuTextView>(R.id.menuTone).setVisibility(
                    if (config.tone.show) View.VISIBLE else View.GONE
                )
                setAreaVisibleImpl(config.area)
            } ?: run { setAreaVisibleImpl(true) }
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener { listener?.onSure() }

        // 按区域操作
        requireView().findViewById<MenuTextView>(R.id.btnAdd).setSelect(true)
        // The two buttons form a toggle: each one sets addMode, tells the host and swaps which
        // button is shown as selected.
        requireView().findViewById<MenuTextView>(R.id.btnAdd).setOnClickListener {
            addMode = true
            listener?.onAreaChanged(true)
            requireView().findViewById<MenuTextView>(R.id.btnAdd).setSelect(true)
            requireView().findViewById<MenuTextView>(R.id.btnDelete).setSelect(false)
        }
        requireView().findViewById<MenuTextView>(R.id.btnDelete).setOnClickListener {
            addMode = false
            listener?.onAreaChanged(false)
            requireView().findViewById<MenuTextView>(R.id.btnAdd).setSelect(false)
            requireView().findViewById<MenuTextView>(R.id.btnDelete).setSelect(true)
        }

        // 按参数操作
        requireView().findViewById<MenuTextView>(R.id.menuSpeed).setSelect(true)
        // Every entry goes through selectMenuImpl, so menu, highlight and listener stay in step.
        requireView().findViewById<MenuTextView>(R.id.menuSpeed).setOnClickListener { selectMenuImpl(Menu.SPEED) }
        requireView().findViewById<MenuTextView>(R.id.menuSize).setOnClickListener { selectMenuImpl(Menu.SIZE) }
        requireView().findViewById<MenuTextView>(R.id.menuDensity).setOnClickListener { selectMenuImpl(Menu.DENSITY) }
        requireView().findViewById<MenuTextView>(R.id.menuTone).setOnClickListener { selectMenuImpl(Menu.TONE) }
    }

    /**
     * Changes only the label of the given entry; requireView makes it throw if called while the
     * fragment has no view.
     */
    fun setMenuValue(menu: Menu, value: String) {
        when (menu) {
            Menu.SPEED -> requireView().findViewById<MenuTextView>(R.id.menuSpeed).setValue(value)
            Menu.SIZE -> requireView().findViewById<MenuTextView>(R.id.menuSize).setValue(value)
            Menu.DENSITY -> requireView().findViewById<MenuTextView>(R.id.menuDensity).setValue(value)
            Menu.TONE -> requireView().findViewById<MenuTextView>(R.id.menuTone).setValue(value)
        }
    }

    /**
     * Clears all four highlights before setting one, so exactly one entry looks selected; the host
     * is notified even when the same entry is tapped again.
     */
    private fun selectMenuImpl(menu: Menu) {
        this.menu = menu
        clearMenuSelection()
        when (menu) {
            Menu.SPEED -> requireView().findViewById<MenuTextView>(R.id.menuSpeed).setSelect(true)
            Menu.SIZE -> requireView().findViewById<MenuTextView>(R.id.menuSize).setSelect(true)
            Menu.DENSITY -> requireView().findViewById<MenuTextView>(R.id.menuDensity).setSelect(true)
            Menu.TONE -> requireView().findViewById<MenuTextView>(R.id.menuTone).setSelect(true)
        }
        listener?.onMenuChanged(menu)
    }

    private fun clearMenuSelection() {
        requireView().findViewById<MenuTextView>(R.id.menuSpeed).setSelect(false)
        requireView().findViewById<MenuTextView>(R.id.menuSize).setSelect(false)
        requireView().findViewById<MenuTextView>(R.id.menuDensity).setSelect(false)
        requireView().findViewById<MenuTextView>(R.id.menuTone).setSelect(false)
    }

    /**
     * Shows one panel, hides the other, then tells the host the state of the visible panel:
     * addMode for the area panel, or menu for the parameter panel. Example: with config.area false
     * and no entry tapped yet, the host gets onMenuChanged(SPEED).
     */
    private fun setAreaVisibleImpl(isAdd: Boolean) {
        if (isAdd) {
            requireView().findViewById<RadioGroup>(R.id.rgArea).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llAdjust).visibility = View.GONE
            listener?.onAreaChanged(addMode)
        } else {
            requireView().findViewById<RadioGroup>(R.id.rgArea).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llAdjust).visibility = View.VISIBLE
            listener?.onMenuChanged(menu)
        }
    }
}
