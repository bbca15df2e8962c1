package com.chad.library.adapter.base.r

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * SAM interface for creating the module appropriate for a given adapter.
 */
fun interface d {
  /** Creates the module that [adapter] should use. */
  fun a(adapter: BaseQuickAdapter<*, *>): a
}
