/*
 * Callbacks a category list uses to title a Sort, filter its categories and report a selection
 * with its position.
 */
package com.dalrivio.veflow.listener

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo

interface SortCategoryCallback {
    fun getSortTitle(sort: Sort?): String?
    fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean
    fun selectCategory(sort: Sort, category: CategoryInfo, position: Int)
}
