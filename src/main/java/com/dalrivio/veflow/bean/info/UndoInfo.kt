package com.dalrivio.veflow.bean.info

/**
 * 撤销记录的基类：name 是历史列表中显示的操作名；子类保存被替换前的草稿状态。
 * tag is an optional extra the subclasses may hand on; ParticleUndo passes null.
 */
open class UndoInfo(val name: String, val tag: Any?)
