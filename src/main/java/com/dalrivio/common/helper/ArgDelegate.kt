/*
 * Gives each property delegated to it a new ArgProperty holding the same key and default, so every
 * read goes through that property.
 */
package com.dalrivio.common.helper

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ArgDelegate<in U, out T>(
    private val key: String,
    private val defaultValue: T
) {
    operator fun provideDelegate(thisRef: U, prop: KProperty<*>): ReadOnlyProperty<U, T> {
        return ArgProperty(key, defaultValue)
    }
}
