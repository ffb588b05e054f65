/*
 * Converts TodayDto to and from JSON with Moshi, handing each field to a child adapter obtained
 * from the Moshi instance. fromJson reads keys in any order into locals and records in a bit mask
 * which defaultable fields appeared. It then builds the object through the plain constructor, or,
 * if any of those fields are absent, through a cached reflective constructor that fills them with
 * defaults. toJson writes the six fields in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * TodayDto üçün Moshi JSON adapteri.
 */
class TodayDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TodayDto>() {
    /**
     * Caches the reflective defaults constructor after its first lookup; concurrent first calls
     * may each look it up, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<TodayDto>? = null

    /**
     * List position is the index selectName returns and must match the branches in fromJson, e.g.
     * "tracking" is 4.
     */
    private val options = JsonReader.Options.of("state", "date", "server_time", "attendance", "tracking", "leave")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "state")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "server_time")
    private val nullableAttendanceDtoAdapter: JsonAdapter<AttendanceDto?> = moshi.adapter(AttendanceDto::class.java, emptySet(), "attendance")
    private val trackingDtoAdapter: JsonAdapter<TrackingDto> = moshi.adapter(TrackingDto::class.java, emptySet(), "tracking")
    private val nullableLeaveDtoAdapter: JsonAdapter<LeaveDto?> = moshi.adapter(LeaveDto::class.java, emptySet(), "leave")

    override fun toString() = buildString(30) { append("GeneratedJsonAdapter(").append("TodayDto").append(')') }

    override fun fromJson(reader: JsonReader): TodayDto {
        var state: String? = null
        var date: String? = null
        var server_time: String? = null
        var attendance: AttendanceDto? = null
        var tracking: TrackingDto? = null
        var leave: LeaveDto? = null
        // All bits start set; bits 2 to 5 stand for server_time, attendance, tracking and leave
        // and are cleared when that key is read. state and date get no bit because they are
        // required.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested content
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here; a missing key is caught after the loop by
                    // missingProperty. A repeated key overwrites the earlier value.
                    state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                }
                1 -> {
                    date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                }
                2 -> {
                    server_time = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    attendance = nullableAttendanceDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    tracking = trackingDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracking", "tracking", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    leave = nullableLeaveDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC3 is -1 with bits 2 to 5 cleared, meaning all four optional keys were present.
        // Example: only state, date and tracking gives 0xFFFFFFEF, so the else branch runs with
        // bits 2, 3 and 5 still set.
        if (mask0 == 0xFFFFFFC3.toInt()) {
            return TodayDto(
                state = state ?: throw Util.missingProperty("state", "state", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader),
                server_time = server_time,
                attendance = attendance,
                tracking = tracking as TrackingDto,
                leave = leave,
            )
        } else {
            // Read the volatile field once so the null check and the later use see one value.
            val localConstructor = this.constructorRef
            val constructor = if (localConstructor == null) {
                val declaredConstructor = TodayDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    AttendanceDto::class.java,
                    TrackingDto::class.java,
                    LeaveDto::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = declaredConstructor
                declaredConstructor
            } else {
                localConstructor
            }
            // Kotlin's defaults constructor uses the declared default for each parameter whose
            // mask bit is still set, so a null passed here for an absent field is replaced.
            return constructor.newInstance(
                state ?: throw Util.missingProperty("state", "state", reader),
                date ?: throw Util.missingProperty("date", "date", reader),
                server_time,
                attendance,
                tracking,
                leave,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TodayDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written even for null values; whether those pairs reach the output depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("state")
        stringAdapter.toJson(writer, value_.state)
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("server_time")
        nullableStringAdapter.toJson(writer, value_.server_time)
        writer.name("attendance")
        nullableAttendanceDtoAdapter.toJson(writer, value_.attendance)
        writer.name("tracking")
        trackingDtoAdapter.toJson(writer, value_.tracking)
        writer.name("leave")
        nullableLeaveDtoAdapter.toJson(writer, value_.leave)
        writer.endObject()
    }
}
