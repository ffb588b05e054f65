/*
 * Reads and writes TimelineDto JSON objects with Moshi. fromJson collects six named fields,
 * failing on a missing or null id, type or text, and records in a bit mask which of by, at and
 * via_app arrived. When any of those three is absent it calls a reflected defaults constructor,
 * cached in constructorRef, so the class's own defaults apply. toJson writes all six fields in
 * options order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimelineDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TimelineDto>() {
    /**
     * Indexes 0 to 5 match the when branches; only 3, 4 and 5 have mask bits, at those same bit
     * positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "text", "by", "at",
            "via_app")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "by")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "via_app")

    @Volatile
    private var constructorRef: Constructor<TimelineDto>? = null

    /**
     * 33 is the length of "GeneratedJsonAdapter(TimelineDto)": 21 + 11 + 1.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("TimelineDto").append(')') }

    override fun fromJson(reader: JsonReader): TimelineDto {
        var id: String? = null
        var type: String? = null
        var text: String? = null
        var by: String? = null
        var at: String? = null
        var via_app: Boolean? = false
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // The three required strings clear no bit: a missing one throws missingProperty
                // after the loop, while a JSON null throws unexpectedNull here.
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                }
                2 -> {
                    text = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("text", "text", reader)
                }
                // by and at accept JSON null as a value and still clear their bits, so an explicit
                // null is passed instead of the default.
                3 -> {
                    by = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    via_app = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("via_app", "via_app", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc7 has bits 0 to 2 still set and bits 3 to 5 cleared, meaning by, at and via_app
        // all arrived.
        if (mask0 == 0xffffffc7.toInt()) {
            return TimelineDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                text = text ?: throw Util.missingProperty("text", "text", reader),
                by = by,
                at = at,
                via_app = via_app!!,
            )
        }

        // Example: a body with only id, type, text and via_app leaves mask0 at 0xffffffdf, which
        // is not 0xffffffc7, and the set bits 3 and 4 send by and at to their defaults.
        val localConstructor = this.constructorRef ?:
                TimelineDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The required strings are checked again here, so a missing id still throws before the
        // constructor runs.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            text ?: throw Util.missingProperty("text", "text", reader),
            by,
            at,
            via_app,
            mask0,
            null,
        )
    }

    /**
     * A null value throws; callers that need null output wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: TimelineDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("by")
        nullableStringAdapter.toJson(writer, value_.by)
        writer.name("at")
        nullableStringAdapter.toJson(writer, value_.at)
        writer.name("via_app")
        booleanAdapter.toJson(writer, value_.via_app)
        writer.endObject()
    }
}
