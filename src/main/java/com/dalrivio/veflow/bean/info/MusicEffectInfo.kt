package com.dalrivio.veflow.bean.info

/**
 * 变声效果：text 为显示名称，typeId 为引擎变声类型的序号。
 */
class MusicEffectInfo(val text: String, val typeId: Int)
