package com.dalrivio.common.bean

/**
 * A permission explained to the user: [key] is the Android permission name, [title] and [memo]
 * the text shown (read from assets/permissions.json); [icon] is a drawable set by the screen.
 */
data class Permission(
    val key: String,
    val title: String = "",
    val memo: String = ""
) {
    var icon: Int = 0

    /** The picture shown in the list: the icon when one is set, else none (a letter badge). */
    val cover: Int?
        get() = if (icon != 0) icon else null
}
