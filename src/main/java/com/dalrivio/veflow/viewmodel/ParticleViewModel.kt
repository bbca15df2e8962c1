/*
 * Keeps in-memory state for placing particle effects: a sort list fetched again each time the
 * inherited versionSignal emits, a creation counter with a limit of three, scale and offset values
 * that start at 0.5, and a list of effect points. Nothing here is saved, so all of it is lost
 * along with the ViewModel.
 */
package com.dalrivio.veflow.viewmodel

import android.graphics.PointF
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result

/**
 *@describe 粒子特效viewmodel
 */
class ParticleViewModel : BaseViewModel<Sort>() {

    /**
     * 订阅粒子特效分类列表转换的内部类
     */
    private class ParticleListMapper private constructor() : Function<String, LiveData<Result<List<Sort>>>> {
        companion object {
            val INSTANCE = ParticleListMapper()
        }

        /**
         * Passes the signal value to fetchSorts together with the "particle" type.
         */
        override fun apply(input: String): LiveData<Result<List<Sort>>> {
            return ResourceRepository.fetchSorts("particle", input)
        }
    }

    /**
     * 订阅特效列表，异常时通过result的onFailure回调
     */
    val sortResult: LiveData<Result<List<Sort>>> = Transformations.switchMap(versionSignal, ParticleListMapper.INSTANCE)

    /**
     * Only increment changes this count; nothing in this class resets it.
     */
    private var count: Int = 0

    /**
     * 增加特效创建计数
     */
    fun increment() {
        count ++
    }

    /**
     * 计数小于一定数量
     */
    fun isBelowLimit(): Boolean {
        // True for counts 0, 1 and 2; after the third increment it returns false.
        return count < 3
    }

    /**
     * 粒子尺寸
     */
    var scaleX = 0.5f

    var scaleY = 0.5f

    /**
     * 粒子偏移
     */
    var offsetX = 0.5f

    var offsetY = 0.5f

    /**
     * 特效点值
     */
    private val points: MutableList<PointF> = arrayListOf()

    /**
     * 是否已经设置了特效点值
     */
    fun hasPoints() = points.isNotEmpty()

    /**
     * 特效点获取
     */
    fun getPoints(): List<PointF> = points

    /**
     * 设置特效点值
     */
    fun setPoints(data: ArrayList<PointF>?) {
        // Clears before copying, so passing null leaves no points and hasPoints then returns
        // false.
        points.clear()
        data?.let {
            points.addAll(it)
        }
    }

}
