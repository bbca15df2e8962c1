/*
 * Callback reporting a chosen sort together with its data item and list position; either object
 * may be null.
 */
package e.h.a.listener

import com.dalrivio.camera.bean.NetworkDataItem
import com.dalrivio.camera.bean.Sort

interface SortListener {
    fun onSortSelected(sort: Sort?, data: NetworkDataItem?, position: Int)
}
