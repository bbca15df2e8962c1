package com.dalrivio.veflow.bean.type

/**
 * 编辑器草稿状态，由 FlowViewModel.status 发给编辑界面
 */
sealed class ProjectDraftStatue

/** 首次进入：显示加载并构建预览 */
object ProjectDraftFirst : ProjectDraftStatue()

/** 重新构建预览 */
object ProjectDraftBuild : ProjectDraftStatue()

/** 只重新应用特效、滤镜、调色 */
object ProjectDraftEffect : ProjectDraftStatue()

/** 只重新应用音乐 */
object ProjectDraftMusic : ProjectDraftStatue()

/** 流动路径改变；fresh 为 true 时只刷新液化效果 */
class ProjectDraftFlow(val fresh: Boolean) : ProjectDraftStatue()

/** 出错，显示 msg 后退出 */
class ProjectDraftError(val msg: String) : ProjectDraftStatue()

/** 退出编辑 */
object ProjectDraftExit : ProjectDraftStatue()

/** 导出完成，返回导出路径 */
object ProjectDraftExport : ProjectDraftStatue()
