/*
 * Maps a JSON object with the keys assigned, overdue, today and new to and from HomeLeadsDto
 * through Moshi. While reading, each key found clears its bit in a mask. Once the object ends, the
 * mask decides whether the direct constructor is enough or whether Kotlin's default-argument
 * constructor must fill in the missing counters. That second constructor is found by reflection on
 * first use and kept in constructorRef. Writing emits all four counters in order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeLeadsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HomeLeadsDto>() {

    /**
     * The index of each name matches its selectName result and its mask bit, from assigned at bit
     * 0 to new at bit 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("assigned", "overdue", "today", "new")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "assigned")

    /**
     * The cached constructor is shared across calls; volatile publishes it to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<HomeLeadsDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HomeLeadsDto)"

    override fun fromJson(reader: JsonReader): HomeLeadsDto {
        var assigned = 0
        var overdue = 0
        var today = 0
        var new = 0

        // A cleared bit marks a field read from JSON; set bits fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the name is not in the options, and its value is discarded
            // unread.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here because the counter is a non-null Int.
                    assigned = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("assigned", "assigned", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    overdue = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("overdue", "overdue", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    today = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("today", "today", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    new = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("new", "new", reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four counters were present only when exactly the low four bits are cleared.
        if (mask0 == 0xFFFFFFF0.toInt()) {
            return HomeLeadsDto(
                assigned = assigned,
                overdue = overdue,
                today = today,
                new = new,
            )
        }
        // For example, {today: 2} clears only bit 2, giving 0xFFFFFFFB, so assigned, overdue and
        // new come from the constructor defaults.
        val localConstructor: Constructor<HomeLeadsDto> = this.constructorRef ?: HomeLeadsDto::class.java
            .getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorRef = it }
        // The trailing null fills the marker parameter that the constructor lookup above requires.
        return localConstructor.newInstance(assigned, overdue, today, new, mask0, null)
    }

    /**
     * A null value throws, so a nullable field needs this adapter wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: HomeLeadsDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("assigned")
        intAdapter.toJson(writer, value.assigned)
        writer.name("overdue")
        intAdapter.toJson(writer, value.overdue)
        writer.name("today")
        intAdapter.toJson(writer, value.today)
        writer.name("new")
        intAdapter.toJson(writer, value.new)
        writer.endObject()
    }
}
