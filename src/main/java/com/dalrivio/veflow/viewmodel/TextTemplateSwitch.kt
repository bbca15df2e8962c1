/*
 * Serves as a switchMap function: each incoming string is passed, with the fixed type
 * "text_template", to ResourceRepository.fetchSorts, and that LiveData is returned unchanged.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository

object TextTemplateSwitch : Function<String, LiveData<Result<List<Sort>>>> {
    override fun apply(input: String): LiveData<Result<List<Sort>>> {
        return ResourceRepository
            .fetchSorts("text_template", input)
    }
}
