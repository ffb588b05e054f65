/*
 * Maps a JSON object with the keys present, half_day, late, leave and total_hours to and from
 * HistorySummaryDto through Moshi. fromJson reads the keys in any order and records which ones
 * appeared in a bit mask. If all five were read, it calls the plain constructor. Otherwise it
 * calls Kotlin's default-argument constructor, which is looked up by reflection once and then
 * cached. toJson writes all five fields back in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistorySummaryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HistorySummaryDto>() {

    /**
     * The position of each name is both its selectName result and its mask bit, so present is bit
     * 0 and total_hours is bit 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("present", "half_day", "late", "leave", "total_hours")

    /**
     * One Int adapter serves all four integer fields.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "present")
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "total_hours")

    /**
     * The constructor is cached after the first lookup, and volatile makes the stored reference
     * visible to other threads; a race at worst repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<HistorySummaryDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HistorySummaryDto)"

    override fun fromJson(reader: JsonReader): HistorySummaryDto {
        var present = 0
        var halfDay = 0
        var late = 0
        var leave = 0
        var totalHours = 0.0

        // A cleared bit marks a field read from JSON; set bits fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped; a repeated key overwrites the earlier value
            // and clears the same bit again.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this primitive field throws rather than falling back to the
                    // default.
                    present = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("present", "present", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    halfDay = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("half_day", "half_day", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    late = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("late", "late", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    leave = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("leave", "leave", reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    totalHours = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("total_hours", "total_hours", reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When the low five bits are all cleared, every field was read, so no reflection is
        // needed.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            return HistorySummaryDto(
                present = present,
                half_day = halfDay,
                late = late,
                leave = leave,
                total_hours = totalHours,
            )
        }
        // For example, {present: 3, late: 1} clears bits 0 and 2, leaving 0xFFFFFFFA, so the
        // remaining three fields take their constructor defaults and the zero placeholders are
        // ignored; an empty object keeps the mask at -1.
        val localConstructor: Constructor<HistorySummaryDto> = this.constructorRef ?: HistorySummaryDto::class.java
            .getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorRef = it }
        // The arguments are the values in parameter order, then the mask, then null for the marker
        // parameter.
        return localConstructor.newInstance(present, halfDay, late, leave, totalHours, mask0, null)
    }

    /**
     * Every field is written even when it equals its default value.
     */
    override fun toJson(writer: JsonWriter, value: HistorySummaryDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("present")
        intAdapter.toJson(writer, value.present)
        writer.name("half_day")
        intAdapter.toJson(writer, value.half_day)
        writer.name("late")
        intAdapter.toJson(writer, value.late)
        writer.name("leave")
        intAdapter.toJson(writer, value.leave)
        writer.name("total_hours")
        doubleAdapter.toJson(writer, value.total_hours)
        writer.endObject()
    }
}
