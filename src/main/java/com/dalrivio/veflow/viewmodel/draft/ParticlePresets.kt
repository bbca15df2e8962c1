/*
 * Supplies particle and preset-style resources bundled with the app as assets, in the same types
 * the network-backed code uses. particleInfo wraps particleCategory's NetworkData under a fixed
 * Sort, and presetStyles emits eighteen numbered styles as one list.
 */
package com.dalrivio.veflow.viewmodel.draft

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.bean.info.PresetStyle
import kotlinx.coroutines.Dispatchers

class ParticlePresets {

    fun particleCategory(): CategoryInfo {
        val particle = NetworkData("粒子1",
            "1018459",
            "asset://particle/file.zip",
            "file:///android_asset/particle/cover.png")

        return CategoryInfo(particle)
    }

    fun particleInfo(): ParticleInfo {
        val cat = particleCategory()
        val sort = Sort("1663640584", "粒子", "particle")
        return ParticleInfo(sort, cat.networkData)
    }

    fun presetStyles():LiveData<List<PresetStyle>> = liveData(Dispatchers.IO) {
        val list = mutableListOf<PresetStyle>()
        for (i in 1..18) {
            val style = PresetStyle(i.toString(),
                "asset://preset/preset$i.zip",
                "file:///android_asset/preset/preset_$i.png")
            list.add(style)
        }

        // The whole list is emitted once, from a block running on Dispatchers.IO.
        emit(list)
    }
}
