package com.dalrivio.veflow.helper.gson

import android.util.SparseArray
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes a SparseArray as a JSON object keyed by the int keys ({"0": {...}, "12": {...}}) and reads
 * it back; the values go through a plain Gson for [valueClass].
 */
class SparseArrayTypeAdapter<T>(private val valueClass: Class<T>) : TypeAdapter<SparseArray<T>>() {

    private val gson = com.google.gson.Gson()

    override fun write(out: JsonWriter, value: SparseArray<T>?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        for (i in 0 until value.size()) {
            out.name(value.keyAt(i).toString())
            gson.toJson(value.valueAt(i), valueClass, out)
        }
        out.endObject()
    }

    override fun read(reader: JsonReader): SparseArray<T>? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val array = SparseArray<T>()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName().toInt()
            array.put(key, gson.fromJson<T>(reader, valueClass))
        }
        reader.endObject()
        return array
    }
}
