/*
 * Inflates a menu item layout with a name, a value text and an icon into this LinearLayout and
 * fills them from FlowTextMenu XML attributes. The flow_type attribute picks which of value and
 * icon is visible at creation; afterwards setValue, setIcon and setSelect update the children
 * found during inflation.
 */
package com.dalrivio.veflow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lannovo.image.loadImage
import com.dalrivio.veflow.R

/**
 * des:文本菜单栏
 */
class MenuTextView : LinearLayout {
    private var mTvValue: TextView? = null
    private var mIvIcon: ImageView? = null
    private var mTvName: TextView? = null
    private var mType = 0;

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun init(context: Context, attrs: AttributeSet?) {
        val infalter = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        infalter.inflate(R.layout.flow_view_menu_text, this)
        mTvValue = findViewById<TextView>(R.id.tvValue)
        mIvIcon = findViewById<ImageView>(R.id.ivIcon)
        mTvName = findViewById<TextView>(R.id.tvName)
        // Without attributes the texts and icon keep what the layout gives them.
        if (attrs != null) {
            val ta =
                context.obtainStyledAttributes(attrs, R.styleable.FlowTextMenu)
            val name = ta.getString(R.styleable.FlowTextMenu_flow_name)
            val value = ta.getString(R.styleable.FlowTextMenu_flow_value)
            // A missing icon attribute falls back to pecom_ic_default.
            val resId =
                ta.getResourceId(R.styleable.FlowTextMenu_flow_icon, R.drawable.pecom_ic_default)
            mType = ta.getInt(R.styleable.FlowTextMenu_flow_type, 0)
            ta.recycle()
            mTvValue?.text = value
            mIvIcon?.setImageResource(resId)
            mTvName?.text = name
        }
        // Type 1 shows only the icon, 0 only the value, and any other number hides both; with no
        // attributes the type stays 0, so the value text shows.
        when (mType) {
            1 -> {
                mTvValue?.visibility = View.GONE
                mIvIcon?.visibility = View.VISIBLE
            }

            0 -> {
                mTvValue?.visibility = View.VISIBLE
                mIvIcon?.visibility = View.GONE
            }

            else -> {
                mTvValue?.visibility = View.GONE
                mIvIcon?.visibility = View.GONE
            }
        }
    }

    /**
     * A non-null icon string is loaded with loadImage and returns early; otherwise the resource
     * iconRes, the default drawable unless one is given, is loaded.
     */
    fun setIcon(icon: String? = null, iconRes: Int = R.drawable.pecom_ic_default) {
        if (icon != null) {
            mIvIcon?.also {
                it.loadImage(icon)
                return
            }
        }
        mIvIcon?.loadImage(iconRes)
    }

    /**
     * Selection is passed to the children as well as to this view, so each child's selected-state
     * styling follows the menu item.
     */
    fun setSelect(select: Boolean) {
        isSelected = select
        mTvValue?.isSelected = select
        mTvName?.isSelected = select
        (mIvIcon)?.isSelected = select
    }

    fun setValue(value: String) {
        mTvValue?.text = value
    }
}
