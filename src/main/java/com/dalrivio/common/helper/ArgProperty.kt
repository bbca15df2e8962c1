/*
 * Supplies a delegated property's value from the hosting fragment's arguments or activity's intent
 * extras, looked up by key. Nothing is cached, so each read consults the bundle again. Hosts that
 * are neither fragments nor activities always get the default.
 */
package com.dalrivio.common.helper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ArgProperty<in U, out T>(
    private val key: String,
    private val defaultValue: T
) : ReadOnlyProperty<U, T> {
    // Reads the value from fragment arguments or activity extras, falling back to the default.
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: U, property: KProperty<*>): T {
        val value = when (thisRef) {
            is Fragment -> thisRef.arguments?.takeValue<Any>(key)
            is android.app.Fragment -> thisRef.arguments?.takeValue<Any>(key)
            is AppCompatActivity -> thisRef.intent?.extras?.takeValue<Any>(key)
            is Activity -> thisRef.intent?.extras?.takeValue<Any>(key)
            else -> defaultValue
        }
        // A missing key or null bundle falls back to the default; the unchecked cast leaves any
        // type mismatch to surface where the caller uses the value.
        return (value ?: defaultValue) as T
    }
}
