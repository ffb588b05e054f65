/*
 * Serializes TrackingEventRequest to and from JSON with Moshi. One non-null string adapter handles
 * event, and one nullable string adapter handles both attendance_id and info. fromJson tracks in a
 * bit mask which optional keys appeared. It picks the direct constructor when both did, or a
 * cached reflective defaults constructor when either is absent. toJson writes the three keys in a
 * fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * TrackingEventRequest üçün Moshi JSON adapteri.
 */
class TrackingEventRequestJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingEventRequest>() {
    /**
     * Holds the defaults constructor after the first lookup so later decodes skip the reflective
     * search.
     */
    @Volatile
    private var constructorRef: Constructor<TrackingEventRequest>? = null

    /**
     * Position in this list is the selectName index handled in fromJson: 0 event, 1 attendance_id,
     * 2 info.
     */
    private val options = JsonReader.Options.of("event", "attendance_id", "info")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "event")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "attendance_id")

    override fun toString() = buildString(42) { append("GeneratedJsonAdapter(").append("TrackingEventRequest").append(')') }

    override fun fromJson(reader: JsonReader): TrackingEventRequest {
        var event: String? = null
        var attendance_id: String? = null
        var info: String? = null
        // Bit 1 marks attendance_id and bit 2 marks info as still absent; event has no bit since
        // it has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null event throws here; a missing event throws missingProperty after the
                    // object is closed, on both construction paths.
                    event = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                }
                1 -> {
                    attendance_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    info = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF9 is -1 with bits 1 and 2 cleared. Example: {"event":"start"} keeps mask0 at
        // -1, so the defaults constructor sets both optional fields to null.
        if (mask0 == 0xFFFFFFF9.toInt()) {
            return TrackingEventRequest(
                event = event ?: throw Util.missingProperty("event", "event", reader),
                attendance_id = attendance_id,
                info = info,
            )
        } else {
            val localConstructor = this.constructorRef
            val constructor = if (localConstructor == null) {
                val declaredConstructor = TrackingEventRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = declaredConstructor
                declaredConstructor
            } else {
                localConstructor
            }
            return constructor.newInstance(
                event ?: throw Util.missingProperty("event", "event", reader),
                attendance_id,
                info,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TrackingEventRequest?) {
        // Writing a null request is refused; callers that need it must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event")
        stringAdapter.toJson(writer, value_.event)
        writer.name("attendance_id")
        nullableStringAdapter.toJson(writer, value_.attendance_id)
        writer.name("info")
        nullableStringAdapter.toJson(writer, value_.info)
        writer.endObject()
    }
}
