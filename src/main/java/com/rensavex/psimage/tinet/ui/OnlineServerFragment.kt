/*
 * Customer-service session screen that swaps the superclass's function list for five fixed
 * Function entries and registers the shared status logger each time it resumes.
 */
package com.rensavex.psimage.tinet.ui

import com.tinet.oskit.TOSClientKit
import com.tinet.oskit.fragment.SessionFragment
import com.tinet.oskit.model.Function

class OnlineServerFragment : SessionFragment() {
    override fun funcList(funcs: MutableList<Function>?) {
        // A null list becomes an empty one, and it is cleared either way, so only the five entries
        // below reach super, in this order.
        var functions = funcs ?: mutableListOf()
        functions.clear()
        functions.add(Function(1, 100))
        functions.add(Function(1, 101))
        functions.add(Function(1, 102))
        functions.add(Function(1, 104))
        functions.add(Function(1, 103))
        super.funcList(functions)
    }

    override fun onResume() {
        super.onResume()
        TOSClientKit.setOnlineStatusListener(OnlineStatusLogger)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
