/*
 * Carries a numeric code and text in its own fields; Exception's message stays unset.
 */
package com.dalrivio.engine.bean

class EngineException(val code: Int, val msg: String) : Exception()
