/*
 * Builds one shared Gson instance that reads numbers leniently, writes NaN and infinities, handles
 * SparseArray<FrameInfo?> values and maps VisualFilterConfig JSON to its subclasses. Callers use
 * the companion's instance getter, which runs the private constructor once; the constructor's init
 * block stores the configured Gson in the companion field. The four numeric adapters turn an empty
 * JSON string into zero and otherwise parse normally. VisualFilterConfigAdapter picks a concrete
 * class from a "type" name and hands the work to a second, inner Gson that has the same numeric
 * and SparseArray setup but no VisualFilterConfig adapter.
 */
package com.dalrivio.veflow.helper.gson

import android.util.SparseArray
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.alvaza.models.VisualFilterConfig
import com.alvaza.models.caption.FrameInfo
import java.lang.reflect.Type
import java.util.TreeMap

/**
 * Only the companion's instance getter constructs this class, and it does so for the side effect
 * of filling the static field.
 */
class Gson private constructor() {

    /**
     * Runs once per construction and stores its result in the companion's gson field, not in a
     * member of this object.
     */
    init {
        val integerDefault0Adapter = IntegerDefault0Adapter()
        val longDefault0Adapter = LongDefault0Adapter()
        val floatDefault0Adapter = FloatDefault0Adapter()
        val doubleDefault0Adapter = DoubleDefault0Adapter()
        val visualFilterConfigAdapter = VisualFilterConfigAdapter()
        val tmpGson = GsonBuilder()
        // With this setting, maps whose keys are objects are written as arrays of key/value pairs
        // rather than through the keys' toString.
        tmpGson.enableComplexMapKeySerialization()
        // The adapter is registered for the exact parameterized type, so a SparseArray with a
        // different element type does not use it.
        tmpGson.registerTypeAdapter(sparseArrayType, SparseArrayTypeAdapter(FrameInfo::class.java))
        // Each adapter is registered for both the boxed and the primitive class, so nullable and
        // non-nullable Kotlin numbers are read the same way.
        tmpGson.registerTypeAdapter(Int::class.javaObjectType, integerDefault0Adapter)
        tmpGson.registerTypeAdapter(Int::class.javaPrimitiveType, integerDefault0Adapter)
        tmpGson.registerTypeAdapter(Long::class.javaObjectType, longDefault0Adapter)
        tmpGson.registerTypeAdapter(Long::class.javaPrimitiveType, longDefault0Adapter)
        tmpGson.registerTypeAdapter(Float::class.javaObjectType, floatDefault0Adapter)
        tmpGson.registerTypeAdapter(Float::class.javaPrimitiveType, floatDefault0Adapter)
        tmpGson.registerTypeAdapter(Double::class.javaObjectType, doubleDefault0Adapter)
        tmpGson.registerTypeAdapter(Double::class.javaPrimitiveType, doubleDefault0Adapter)
        tmpGson.registerTypeAdapter(VisualFilterConfig::class.java, visualFilterConfigAdapter)
        // Without this, writing a Float or Double that is NaN or infinite would throw instead of
        // producing a non-standard JSON token.
        tmpGson.serializeSpecialFloatingPointValues()
        gson = tmpGson.create()
    }


    /**
     * Reads Int fields: the JSON string "" becomes 0, the number 1.5 becomes 1 by truncation, the
     * string "12" becomes 12, and the strings "1.5" or "abc" raise JsonSyntaxException.
     */
    class IntegerDefault0Adapter : JsonSerializer<Int?>, JsonDeserializer<Int?> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int? {
            try {
                // asString throws for objects and arrays, so such input skips this check and fails
                // in the numeric read below.
                if (json.asString == "") {
                    return 0
                }
            } catch (e: Exception) {
                // not readable as a string; fall through to numeric parsing
            }
            return try {
                json.asInt
            } catch (e: NumberFormatException) {
                // Wrapping the error lets Gson report the bad value as a JSON syntax error rather
                // than a bare NumberFormatException.
                throw JsonSyntaxException(e)
            }
        }

        /**
         * Writes the value as a plain JSON number, so an empty string read earlier is written back
         * as 0.
         */
        override fun serialize(src: Int?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(src)
        }
    }

    /**
     * Follows the same rules as the Int adapter, with asLong doing the numeric read.
     */
    class LongDefault0Adapter : JsonSerializer<Long?>, JsonDeserializer<Long?> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Long? {
            try {
                if (json.asString == "") {
                    return 0L
                }
            } catch (e: Exception) {
                // not readable as a string; fall through to numeric parsing
            }
            return try {
                json.asLong
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }

        override fun serialize(src: Long?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(src)
        }
    }

    /**
     * Follows the same rules as the Int adapter; the string "1.5" parses to 1.5 here instead of
     * failing.
     */
    class FloatDefault0Adapter : JsonSerializer<Float?>, JsonDeserializer<Float?> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Float? {
            try {
                if (json.asString == "") {
                    return 0F
                }
            } catch (e: Exception) {
                // not readable as a string; fall through to numeric parsing
            }
            return try {
                json.asFloat
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }

        override fun serialize(src: Float?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(src)
        }
    }

    /**
     * Follows the same rules as the Float adapter, with asDouble doing the numeric read.
     */
    class DoubleDefault0Adapter : JsonSerializer<Double?>, JsonDeserializer<Double?> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Double? {
            try {
                if (json.asString == "") {
                    return 0.0
                }
            } catch (e: Exception) {
                // not readable as a string; fall through to numeric parsing
            }
            return try {
                json.asDouble
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }

        override fun serialize(src: Double?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(src)
        }
    }

    /**
     * Lets fields declared as VisualFilterConfig hold any of the registered subclasses, choosing
     * the class from a type name in both directions.
     */
    class VisualFilterConfigAdapter : JsonSerializer<VisualFilterConfig>, JsonDeserializer<VisualFilterConfig> {
        /**
         * A separate Gson without this adapter, so delegating to it for the chosen class does not
         * call this adapter again and recurse.
         */
        private val gson: com.google.gson.Gson
        /**
         * Keys are Class.name values, so nested types appear with '$' (e.g.
         * "com.alvaza.models.VisualFilterConfig$ChromaKey"), and JSON "type" values must match
         * them exactly.
         */
        private val classByName: MutableMap<String, Class<*>> = TreeMap()

        init {
            val integerDefault0Adapter = IntegerDefault0Adapter()
            val longDefault0Adapter = LongDefault0Adapter()
            val floatDefault0Adapter = FloatDefault0Adapter()
            val doubleDefault0Adapter = DoubleDefault0Adapter()
            // Mirrors the outer builder's settings except for the VisualFilterConfig registration,
            // so nested numbers and SparseArrays read the same way.
            val builder = GsonBuilder()
            builder.enableComplexMapKeySerialization()
            builder.registerTypeAdapter(sparseArrayType, SparseArrayTypeAdapter(FrameInfo::class.java))
            builder.registerTypeAdapter(Int::class.javaObjectType, integerDefault0Adapter)
            builder.registerTypeAdapter(Int::class.javaPrimitiveType, integerDefault0Adapter)
            builder.registerTypeAdapter(Long::class.javaObjectType, longDefault0Adapter)
            builder.registerTypeAdapter(Long::class.javaPrimitiveType, longDefault0Adapter)
            builder.registerTypeAdapter(Float::class.javaObjectType, floatDefault0Adapter)
            builder.registerTypeAdapter(Float::class.javaPrimitiveType, floatDefault0Adapter)
            builder.registerTypeAdapter(Double::class.javaObjectType, doubleDefault0Adapter)
            builder.registerTypeAdapter(Double::class.javaPrimitiveType, doubleDefault0Adapter)
            builder.serializeSpecialFloatingPointValues()
            gson = builder.create()
            // The base class is registered too, so a "type" equal to its own name yields a plain
            // VisualFilterConfig.
            val visualFilterConfig = VisualFilterConfig::class.java.name
            classByName[visualFilterConfig] = VisualFilterConfig::class.java

            val chromaKey: String = VisualFilterConfig.ChromaKey::class.java.name
            classByName[chromaKey] = VisualFilterConfig.ChromaKey::class.java
            val skinBeauty: String = VisualFilterConfig.SkinBeauty::class.java.name
            classByName[skinBeauty] = VisualFilterConfig.SkinBeauty::class.java
            val faceAdjustment: String = VisualFilterConfig.FaceAdjustment::class.java.name
            classByName[faceAdjustment] = VisualFilterConfig.FaceAdjustment::class.java
            val faceAdjustmentExtra: String = VisualFilterConfig.FaceAdjustmentExtra::class.java.name
            classByName[faceAdjustmentExtra] = VisualFilterConfig.FaceAdjustmentExtra::class.java
            val liquify: String = VisualFilterConfig.Liquify::class.java.name
            classByName[liquify] = VisualFilterConfig.Liquify::class.java
            val autokeying: String = VisualFilterConfig.AutoKeying::class.java.name
            classByName[autokeying] = VisualFilterConfig.AutoKeying::class.java
            val blurconfig: String = VisualFilterConfig.BlurConfig::class.java.name
            classByName[blurconfig] = VisualFilterConfig.BlurConfig::class.java
            val pixelate: String = VisualFilterConfig.Pixelate::class.java.name
            classByName[pixelate] = VisualFilterConfig.Pixelate::class.java

        }

        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): VisualFilterConfig {
            // Requires the element to be a JSON object; the "type" member decides which class the
            // whole object is parsed as.
            val typeElement: JsonElement = json.asJsonObject["type"]

            val typeStr = typeElement.asString
            val clazz: Class<*>? = classByName[typeStr]
            if (clazz != null) {
                // The whole object, including its "type" member, is parsed as the chosen class by
                // the inner Gson.
                val visualFilterConfig = gson.fromJson(json, clazz)
                return visualFilterConfig as VisualFilterConfig
            } else {
                // Any type string not in classByName stops parsing, including a subclass that
                // exists but was not added to the map.
                throw RuntimeException("Unknow class: $typeStr")
            }
        }

        /**
         * The lookup uses the object's own type property rather than its runtime class, so that
         * property must hold a name present in classByName.
         */
        override fun serialize(src: VisualFilterConfig?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            if (src != null) {
                val clazz: Class<*>? = classByName[src.type]
                if (clazz != null) {
                    // Passing the looked-up class makes the inner Gson write that class's fields
                    // instead of only those declared on VisualFilterConfig.
                    val visualFilterConfig = gson.toJsonTree(src, clazz)
                    return visualFilterConfig
                } else {
                    throw RuntimeException("Unknow class: " + src.type)
                }
            }
            // A null source yields a null tree.
            return null
        }

    }

    companion object {
        /**
         * Double-checked lazy start: the first check skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from both building it.
         */
        val instance: com.google.gson.Gson?
            get() {
                if (gson == null) {
                    synchronized(Gson::class.java) {
                        if(gson == null){
                            // The new object is discarded; its init block has already assigned
                            // gson.
                            Gson()
                        }
                    }
                }
                return gson
            }

        /**
         * Volatile so a thread that sees a non-null value on the unlocked read also sees the fully
         * built Gson.
         */
        @Volatile
        private var gson: com.google.gson.Gson? = null

        /**
         * An anonymous TypeToken subclass keeps the generic argument, giving the exact type that
         * both builders register the SparseArray adapter under.
         */
        private val sparseArrayType: Type = object : TypeToken<SparseArray<FrameInfo?>?>() {}.type

    }

}
