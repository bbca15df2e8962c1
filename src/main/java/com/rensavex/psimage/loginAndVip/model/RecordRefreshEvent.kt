package com.rensavex.psimage.loginAndVip.model

/**
 * 通知更新列表数据
 */
class RecordRefreshEvent
