/*
 * Reads and writes TrackingDto as JSON through a boolean adapter and a nullable string adapter
 * taken from Moshi. fromJson clears one mask bit per known key it finds. With both keys present it
 * calls the constructor directly; otherwise it calls a cached reflective defaults constructor so
 * absent fields take their declared defaults. toJson writes both keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * TrackingDto üçün Moshi JSON adapteri.
 */
class TrackingDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingDto>() {
    @Volatile
    private var constructorRef: Constructor<TrackingDto>? = null

    private val options = JsonReader.Options.of("active", "reason")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "active")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "reason")

    override fun toString() = buildString(33) { append("GeneratedJsonAdapter(").append("TrackingDto").append(')') }

    override fun fromJson(reader: JsonReader): TrackingDto {
        // Starts as false, not null, so the non-null assertion in the direct path cannot fail;
        // that path is only reached after active was read anyway.
        var active: Boolean? = false
        var reason: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for active throws unexpectedNull instead of falling back to
                    // false.
                    active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means bits 0 and 1 were both cleared. Example: {"active": true} leaves bit 1
        // set (0xFFFFFFFE), so the defaults constructor supplies reason = null.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return TrackingDto(
                active = active!!,
                reason = reason,
            )
        } else {
            val localConstructor = this.constructorRef
            val constructor = if (localConstructor == null) {
                val declaredConstructor = TrackingDto::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = declaredConstructor
                declaredConstructor
            } else {
                localConstructor
            }
            // Set bits tell the defaults constructor which arguments to replace with defaults; the
            // trailing null fills the marker parameter.
            return constructor.newInstance(
                active,
                reason,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TrackingDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
