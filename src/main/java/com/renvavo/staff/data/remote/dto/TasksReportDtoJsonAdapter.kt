/*
 * Converts between JSON objects and TasksReportDto values with Moshi, reading eight named fields
 * and writing all eight back. fromJson matches each name against options, decodes the value with
 * one of three delegate adapters and clears that field's bit in a mask. The final mask decides
 * whether the plain constructor is called or a reflected defaults constructor, cached in
 * constructorRef. toJson emits the fields in a fixed order through the same delegates.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TasksReportDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TasksReportDto>() {
    /**
     * The order of names here sets the index that selectName returns, so it must match the when
     * branches and the mask bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("due_in_period",
            "completed", "completed_on_time", "on_time_rate", "overdue_now", "in_review",
            "open_now", "by_service")

    /**
     * Shared by the six counts that may not be null; on_time_rate uses nullableIntAdapter instead.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "due_in_period")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "on_time_rate")

    private val listOfServiceCountDtoAdapter: JsonAdapter<List<ServiceCountDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ServiceCountDto::class.java),
            emptySet(), "by_service")

    @Volatile
    private var constructorRef: Constructor<TasksReportDto>? = null

    /**
     * Capacity 36 is the exact length of "GeneratedJsonAdapter(TasksReportDto)": 21 + 14 + 1
     * characters.
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("TasksReportDto").append(')') }

    override fun fromJson(reader: JsonReader): TasksReportDto {
        // The zero start values only fill argument slots; a field that never arrives keeps its
        // mask bit set, so the defaults constructor ignores that slot.
        var due_in_period: Int? = 0
        var completed: Int? = 0
        var completed_on_time: Int? = 0
        var on_time_rate: Int? = null
        var overdue_now: Int? = 0
        var in_review: Int? = 0
        var open_now: Int? = 0
        var by_service: List<ServiceCountDto>? = null
        // All 32 bits start set, and field n clears bit n when its name is read, so bit 0 is
        // due_in_period and bit 7 is by_service.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    due_in_period = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("due_in_period", "due_in_period", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    completed = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("completed", "completed", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    completed_on_time = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("completed_on_time", "completed_on_time", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // Unlike the other fields, an explicit JSON null is kept here and still clears bit
                // 3, so null is passed rather than the default.
                3 -> {
                    on_time_rate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    overdue_now = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("overdue_now", "overdue_now", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    in_review = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("in_review", "in_review", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    open_now = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("open_now", "open_now", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    by_service = listOfServiceCountDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("by_service", "by_service", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 are all cleared, so every field was present and the plain
        // constructor can be called directly.
        if (mask0 == 0xffffff00.toInt()) {
            return TasksReportDto(
                due_in_period = due_in_period!!,
                completed = completed!!,
                completed_on_time = completed_on_time!!,
                on_time_rate = on_time_rate,
                overdue_now = overdue_now!!,
                in_review = in_review!!,
                open_now = open_now!!,
                by_service = by_service!!,
            )
        }

        // Reached when any field was missing. Example: a body without by_service leaves mask0 at
        // 0xffffff80, so the set bit 7 tells this constructor to use by_service's default; the
        // trailing Int and marker parameters belong to Kotlin's defaults constructor.
        val localConstructor = this.constructorRef ?:
                TasksReportDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The final null fills the marker parameter.
        return localConstructor.newInstance(
            due_in_period,
            completed,
            completed_on_time,
            on_time_rate,
            overdue_now,
            in_review,
            open_now,
            by_service,
            mask0,
            null,
        )
    }

    /**
     * Writes every field in the same order as options, passing on_time_rate to nullableIntAdapter
     * even when it is null; a null report throws unless the adapter is wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: TasksReportDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("due_in_period")
        intAdapter.toJson(writer, value_.due_in_period)
        writer.name("completed")
        intAdapter.toJson(writer, value_.completed)
        writer.name("completed_on_time")
        intAdapter.toJson(writer, value_.completed_on_time)
        writer.name("on_time_rate")
        nullableIntAdapter.toJson(writer, value_.on_time_rate)
        writer.name("overdue_now")
        intAdapter.toJson(writer, value_.overdue_now)
        writer.name("in_review")
        intAdapter.toJson(writer, value_.in_review)
        writer.name("open_now")
        intAdapter.toJson(writer, value_.open_now)
        writer.name("by_service")
        listOfServiceCountDtoAdapter.toJson(writer, value_.by_service)
        writer.endObject()
    }
}
