/*
 * Turns one JSON object into a HistoryDayDto and back, mirroring the layout of Moshi's generated
 * adapters. fromJson matches keys through the options table and decodes each value with one of
 * four delegate adapters, which are fetched from the Moshi instance at construction. It also
 * records in a bit mask which of the eight tracked keys it saw. When all of them arrived it calls
 * the primary constructor; otherwise it reflects once for the Kotlin synthetic defaults
 * constructor, caches it in constructorRef, and passes the mask so the class supplies defaults.
 * toJson writes all ten keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [HistoryDayDto], in the shape of Moshi's generated adapters.
 */
@Suppress("CyclomaticComplexMethod", "LongParameterList")
class HistoryDayDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HistoryDayDto>() {
    /**
     * Key order here fixes the index selectName returns, so entry N must stay in step with case N
     * in fromJson, and for N from 2 to 9 with bit N of the mask.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "date",
            "kind",
            "status",
            "punch_in_time",
            "punch_out_time",
            "working_hours",
            "is_late",
            "is_half_day",
            "leave_type",
            "geofence_exception",
        )

    /**
     * Shared by date and kind; the last argument names a field only for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "date")

    /**
     * Shared by status, punch_in_time, punch_out_time and leave_type, whose JSON values may be
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "status",
        )

    /**
     * javaObjectType requests the boxed Double, so working_hours can decode to null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "working_hours",
        )

    /**
     * Shared by the three flags; a JSON null still reaches the unexpectedNull checks below.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_late")

    @Volatile
    private var constructorRef: Constructor<HistoryDayDto>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): HistoryDayDto {
        var date: String? = null
        var kind: String? = null
        var status: String? = null
        var punchInTime: String? = null
        var punchOutTime: String? = null
        var workingHours: Double? = null
        // The three Boolean locals start at false, not null, because newInstance unboxes them into
        // primitive parameters where null would fail; the class ignores the placeholder while its
        // mask bit stays set.
        var isLate: Boolean? = false
        var isHalfDay: Boolean? = false
        var leaveType: String? = null
        var geofenceException: Boolean? = false
        // Each bit of a defaulted parameter is cleared once its value is read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key outside options has both its name and its value skipped, so extra
                    // fields do not break decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                // date and kind never touch the mask: an explicit null fails here, and a missing
                // key fails at construction via missingProperty.
                0 -> date = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "date", "date", reader,
                    )
                1 -> kind = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "kind", "kind", reader,
                    )
                2 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 2 marks status as present; a JSON null still counts as present,
                    // so null replaces the class default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    punchInTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    punchOutTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    workingHours = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    isLate = booleanAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "is_late", "is_late", reader,
                        )
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    isHalfDay = booleanAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "is_half_day", "is_half_day", reader,
                        )
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    leaveType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    geofenceException = booleanAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "geofence_exception", "geofence_exception", reader,
                        )
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()

        // All defaulted parameters were present, so the primary constructor can be used.
        if (mask0 == 0xfffffc03.toInt()) {
            // 0xfffffc03 has every bit set except bits 2 through 9, so it matches only when all
            // eight tracked keys appeared; for example, a missing leave_type leaves bit 8 set,
            // which gives 0xfffffd03 and falls through to the defaults constructor.
            @Suppress("UNCHECKED_CAST")
            return HistoryDayDto(
                date = date
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "date", "date", reader,
                    ),
                kind = kind
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "kind", "kind", reader,
                    ),
                status = status,
                punch_in_time = punchInTime,
                punch_out_time = punchOutTime,
                working_hours = workingHours,
                is_late = isLate as Boolean,
                is_half_day = isHalfDay as Boolean,
                leave_type = leaveType,
                geofence_exception = geofenceException as Boolean,
            )
        }
        // Otherwise the synthetic defaults constructor fills the missing values.
        val localConstructor =
            constructorRef
                ?: HistoryDayDto::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Double::class.javaObjectType,
                        Boolean::class.java,
                        Boolean::class.java,
                        String::class.java,
                        Boolean::class.java,
                        Int::class.java,
                        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
        // Argument order must match the types given to getDeclaredConstructor: ten properties,
        // then the mask, whose set bits tell the synthetic constructor which parameters to replace
        // with defaults, then null for the marker parameter that only distinguishes its signature.
        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(
            date
                ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "date", "date", reader,
                ),
            kind
                ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "kind", "kind", reader,
                ),
            status,
            punchInTime,
            punchOutTime,
            workingHours,
            isLate,
            isHalfDay,
            leaveType,
            geofenceException,
            mask0,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: HistoryDayDto?,
    ) {
        // A null value is refused rather than written; callers that want JSON null wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // All ten keys are written in options order; whether null-valued keys are kept or dropped
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("kind")
        stringAdapter.toJson(writer, value_.kind)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("punch_in_time")
        nullableStringAdapter.toJson(writer, value_.punch_in_time)
        writer.name("punch_out_time")
        nullableStringAdapter.toJson(writer, value_.punch_out_time)
        writer.name("working_hours")
        nullableDoubleAdapter.toJson(writer, value_.working_hours)
        writer.name("is_late")
        booleanAdapter.toJson(writer, value_.is_late)
        writer.name("is_half_day")
        booleanAdapter.toJson(writer, value_.is_half_day)
        writer.name("leave_type")
        nullableStringAdapter.toJson(writer, value_.leave_type)
        writer.name("geofence_exception")
        booleanAdapter.toJson(writer, value_.geofence_exception)
        writer.endObject()
    }

    /**
     * Label shown when the adapter is printed, following the generated-adapter naming.
     */
    override fun toString(): String = "GeneratedJsonAdapter(HistoryDayDto)"
}
