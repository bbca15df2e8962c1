/*
 * Three animation slots; declaration order gives ordinals 0, 1 and 2.
 */
package com.dalrivio.veflow.bean.type

/**
 * 动画类型：入场、出场、组合
 */
enum class AnimType {
    TYPE_IN, TYPE_OUT, TYPE_GROUP
}
