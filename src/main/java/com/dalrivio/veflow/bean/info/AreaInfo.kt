package com.dalrivio.veflow.bean.info

import android.graphics.RectF

/**
 * 画面中另一个文字区域：rectF 为相对画面的比例（0~1），angle 为旋转角度。
 */
class AreaInfo(val rectF: RectF, val angle: Int)
