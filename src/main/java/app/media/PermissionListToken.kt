/*
 * Carries the nullable Permission list type for Gson's fromJson in findPermission.
 */
package app.media

import com.google.gson.reflect.TypeToken
import com.dalrivio.common.bean.Permission

internal class PermissionListToken : TypeToken<MutableList<Permission?>?>() {
}
