/*
 * Wraps the default MMKV instance for key-value storage: typed writes, reads with defaults,
 * removal, and Parcelable round trips.
 */
package app.media

import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * 统一封装 MMKV 访问。
 */
object PreferenceStore {

    /**
     * Obtained once when the object initializes, which needs MMKV to have been initialized before
     * first use.
     */
    private val kv: MMKV = MMKV.defaultMMKV()

    /**
     * Unlisted types are stored as their toString(), so they read back only through getString; the
     * Boolean result is the result of MMKV's encode.
     */
    fun putValue(key: String, value: Any): Boolean {
        return when (value) {
            is String -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            is Float -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is Double -> kv.encode(key, value)
            is ByteArray -> kv.encode(key, value)
            else -> kv.encode(key, value.toString())
        }
    }

    fun getString(key: String, defValue: String = ""): String = kv.decodeString(key, defValue).toString()

    fun getInt(key: String, defValue: Int): Int = kv.decodeInt(key, defValue)

    fun remove(key: String) {
        kv.removeValueForKey(key)
    }

    @JvmStatic
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? = kv.decodeParcelable(key, clazz)

    @JvmStatic
    fun putParcelable(key: String, value: Parcelable): Boolean = kv.encode(key, value)
}
