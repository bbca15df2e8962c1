/*
 * Adapts a list of integers to a Spinner and shows each one as the number, a space and a unit
 * suffix in the flow_item_select row. When a row is passed back for reuse, getView reads the
 * ViewHolder kept in the row's tag. Otherwise it inflates a new row and attaches a fresh holder,
 * so the tag cast holds for every row this adapter produced.
 */
package com.dalrivio.veflow.widget.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dalrivio.veflow.R

class ExportSpinnerAdapter(
    val context: Context, private val dataList: List<Int>,
    private val suffix: String = "s"
) : BaseAdapter() {

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val v: View
        // For example, the value 15 with suffix "fps" gives "15 fps", and 3 with the default
        // suffix gives "3 s".
        val time = getItem(position).toString() + " " + suffix
        if (convertView != null) {
            v = convertView
            val holder = v.tag as ViewHolder
            holder.tvTime?.text = time
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.flow_item_select, parent, false)
            val holder = ViewHolder()
            holder.tvTime = v.findViewById(R.id.tvTime)
            v.tag = holder
            holder.tvTime?.text = time
        }
        return v
    }

    class ViewHolder {
        var tvTime: TextView? = null
    }
}
