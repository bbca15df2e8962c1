/*
 * Abstract base for an item provider: a subclass gives the layout id from f() and binds items in
 * a(), while k() wraps the view that parent.a returns for that id in a new BaseViewHolder. The
 * other open methods are empty hooks, with i and l returning false unless overridden.
 */
package com.chad.library.adapter.base.s

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.util.a
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Base item provider.
 */
abstract class a<T> {
  /**
   * Created on first access through c(); the unsynchronized lazy assumes use from a single thread.
   */
  private val e: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }
  private val g: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }

  @LayoutRes
  abstract fun f(): Int

  internal fun c() = e
  internal fun d() = g

  // The context is not retained.
  internal fun p(context: Context) {
  }

  open fun k(parent: ViewGroup, viewType: Int): BaseViewHolder {
    return parent.a(f()).let {
      BaseViewHolder(it)
    }
  }

  abstract fun a(holder: BaseViewHolder, item: T)

  open fun b(helper: BaseViewHolder, item: T, payloads: List<Any>) {}

  open fun o(viewHolder: BaseViewHolder, viewType: Int) {}

  open fun m(holder: BaseViewHolder) {}

  open fun n(holder: BaseViewHolder) {}

  open fun h(helper: BaseViewHolder, view: View, data: T, position: Int) {}

  open fun j(helper: BaseViewHolder, view: View, data: T, position: Int) {}

  open fun i(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean = false

  open fun l(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean = false

}
