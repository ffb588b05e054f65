/*
 * Reads and writes LeaveDto as JSON with Moshi, using the same mask scheme as
 * LeadsReportDtoJsonAdapter. fromJson clears one mask bit for each key it reads. It then builds
 * the object directly when all four keys were present, or through a cached reflective defaults
 * constructor otherwise. toJson writes the four fields in options order and throws on a null
 * value.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaveDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LeaveDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "leave_type",
        "start_date",
        "end_date",
        "is_half_day",
    )

    /**
     * This is a nullable adapter, so the three string fields accept an explicit JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "leave_type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "is_half_day")

    @Volatile
    private var constructorRef: Constructor<LeaveDto>? = null

    /**
     * 30 is the length of GeneratedJsonAdapter(LeaveDto): 21 + 8 + 1 characters.
     */
    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("LeaveDto").append(')')
        }

    override fun fromJson(reader: JsonReader): LeaveDto {
        var leave_type: String? = null
        var start_date: String? = null
        var end_date: String? = null
        var is_half_day: Boolean? = false
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here is kept as null and still clears the bit, so the field
                    // counts as present rather than taking its default.
                    leave_type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    start_date = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    end_date = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    // Unlike the string fields, is_half_day must not be null in JSON; a null
                    // raises a JsonDataException.
                    is_half_day =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "is_half_day",
                                "is_half_day",
                                reader,
                            )
                    mask = mask and 0x8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0x1 through 0x8 were all cleared. For example, JSON with only
        // leave_type and is_half_day leaves 0x2 and 0x4 set, giving 0xfffffff6, so start_date and
        // end_date take their defaults through the reflective path.
        if (mask == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LeaveDto(
                leave_type = leave_type,
                start_date = start_date,
                end_date = end_date,
                is_half_day = is_half_day!!,
            )
        }
        // Reflectively invoke the synthetic defaults constructor (cached after first call)
        val localConstructor: Constructor<LeaveDto> = this.constructorRef ?:
            LeaveDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The arguments follow the looked-up signature: the four fields, then the mask, then null
        // for the marker.
        return localConstructor.newInstance(
                leave_type, start_date, end_date, is_half_day, mask, null)
    }

    override fun toJson(
        writer: JsonWriter,
        value_: LeaveDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("leave_type")
        nullableStringAdapter.toJson(writer, value_.leave_type)
        writer.name("start_date")
        nullableStringAdapter.toJson(writer, value_.start_date)
        writer.name("end_date")
        nullableStringAdapter.toJson(writer, value_.end_date)
        writer.name("is_half_day")
        booleanAdapter.toJson(writer, value_.is_half_day)
        writer.endObject()
    }
}
