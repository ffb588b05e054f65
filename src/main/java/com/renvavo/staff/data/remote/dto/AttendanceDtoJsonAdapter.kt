/*
 * Reads a JSON object into an AttendanceDto and writes one back out, field by field, through
 * per-type Moshi adapters created once in the constructor. fromJson matches each name by its index
 * in the options table and stores the decoded value in a local. It then clears that field's bit in
 * an int mask. After the object closes, the mask decides between calling the primary constructor
 * directly and calling a reflected synthetic constructor that fills in defaults for absent fields;
 * that constructor is looked up on first need and cached in constructorRef.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttendanceDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AttendanceDto>() {
  /**
   * Each name's position here is the index selectName returns, and the when branches and mask bit
   * numbers below follow it, so inserting a name in the middle shifts every later branch and bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attendance_id", "date", "status",
      "mode", "punch_in_time", "punch_out_time", "working_hours", "overtime_hours", "is_late",
      "late_minutes", "is_half_day", "is_early_exit", "early_exit_minutes", "geofence_exception",
      "source", "tracking_status", "location_summary")

  /**
   * One adapter per Kotlin type is shared by every field of that type, and the name argument is
   * just the first field using it; being non-null, this one makes a JSON null for attendance_id
   * fail the parse.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attendance_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "working_hours")

  /**
   * Like intAdapter, this adapter yields a non-null primitive, so a JSON null for is_late,
   * is_half_day, is_early_exit or geofence_exception fails the parse instead of keeping the
   * default.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "is_late")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "late_minutes")

  private val nullableLocationSummaryDtoAdapter: JsonAdapter<LocationSummaryDto?> =
      moshi.adapter(LocationSummaryDto::class.java, emptySet(), "location_summary")

  @Volatile
  private var constructorRef: Constructor<AttendanceDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AttendanceDto)"

  /**
   * Names may arrive in any order, and a repeated name leaves the later value because each branch
   * simply reassigns its local.
   */
  override fun fromJson(reader: JsonReader): AttendanceDto {
    var attendance_id: String? = null
    var date: String? = null
    var status: String? = null
    var mode: String? = null
    var punch_in_time: String? = null
    var punch_out_time: String? = null
    var working_hours: Double? = null
    var overtime_hours: Double? = null
    // Non-null starting values let the reflected call hand these to primitive parameters without
    // unboxing a null; the constructor swaps in its own default wherever the mask bit is still
    // set.
    var is_late: Boolean? = false
    var late_minutes: Int? = 0
    var is_half_day: Boolean? = false
    var is_early_exit: Boolean? = false
    var early_exit_minutes: Int? = 0
    var geofence_exception: Boolean? = false
    var source: String? = null
    var tracking_status: String? = null
    var location_summary: LocationSummaryDto? = null
    // Each bit that stays set marks a parameter that was absent and keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the name's index in options, or -1 for a name that is not listed.
      when (reader.selectName(options)) {
        // attendance_id is the only field without a mask bit: it has no default, so its presence
        // is checked after the loop instead.
        0 -> attendance_id = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attendance_id", "attendance_id", reader)

        1 -> {
          // An explicit JSON null still clears the bit, so null in the input overrides whatever
          // default the constructor declares.
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          mode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          punch_in_time = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          punch_out_time = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          working_hours = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          overtime_hours = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          is_late = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("is_late", "is_late", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }

        9 -> {
          late_minutes = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("late_minutes", "late_minutes", reader)
          mask0 = mask0 and (1 shl 9).inv()
        }

        10 -> {
          is_half_day = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("is_half_day", "is_half_day", reader)
          mask0 = mask0 and (1 shl 10).inv()
        }

        11 -> {
          is_early_exit = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("is_early_exit", "is_early_exit", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }

        12 -> {
          early_exit_minutes = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("early_exit_minutes", "early_exit_minutes", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }

        13 -> {
          geofence_exception = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("geofence_exception", "geofence_exception", reader)
          mask0 = mask0 and (1 shl 13).inv()
        }

        14 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          tracking_status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          location_summary = nullableLocationSummaryDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe0001 keeps bit 0 and bits 17 to 31 set with bits 1 to 16 clear, i.e. all sixteen
    // defaulted fields were read; if mode were absent, bit 3 would stay set, giving 0xfffe0009 and
    // the reflected path.
    if (mask0 == 0xfffe0001.toInt()) {
      // Every defaulted parameter was read, so the primary constructor can be used.
      return AttendanceDto(
          attendance_id = attendance_id ?: throw Util.missingProperty("attendance_id", "attendance_id",
              reader),
          date = date,
          status = status,
          mode = mode,
          punch_in_time = punch_in_time,
          punch_out_time = punch_out_time,
          working_hours = working_hours,
          overtime_hours = overtime_hours,
          is_late = is_late!!,
          late_minutes = late_minutes!!,
          is_half_day = is_half_day!!,
          is_early_exit = is_early_exit!!,
          early_exit_minutes = early_exit_minutes!!,
          geofence_exception = geofence_exception!!,
          source = source,
          tracking_status = tracking_status,
          location_summary = location_summary,
      )
    }
    // Some parameters were absent; the synthetic constructor applies their defaults from the mask.
    val localConstructor: Constructor<AttendanceDto> = this.constructorRef
        ?: AttendanceDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
            String::class.java, LocationSummaryDto::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments mirror the looked-up signature: the seventeen fields, then mask0 naming which to
    // replace with defaults, then null for the marker parameter; a missing attendance_id throws
    // before the call.
    return localConstructor.newInstance(
        attendance_id ?: throw Util.missingProperty("attendance_id", "attendance_id", reader),
        date,
        status,
        mode,
        punch_in_time,
        punch_out_time,
        working_hours,
        overtime_hours,
        is_late,
        late_minutes,
        is_half_day,
        is_early_exit,
        early_exit_minutes,
        geofence_exception,
        source,
        tracking_status,
        location_summary,
        mask0,
        null,
    )
  }

  /**
   * Uses the same names and adapters fromJson reads with; a null value_ is refused, so nullable
   * output needs nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: AttendanceDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attendance_id")
    stringAdapter.toJson(writer, value_.attendance_id)
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value_.mode)
    writer.name("punch_in_time")
    nullableStringAdapter.toJson(writer, value_.punch_in_time)
    writer.name("punch_out_time")
    nullableStringAdapter.toJson(writer, value_.punch_out_time)
    writer.name("working_hours")
    nullableDoubleAdapter.toJson(writer, value_.working_hours)
    writer.name("overtime_hours")
    nullableDoubleAdapter.toJson(writer, value_.overtime_hours)
    writer.name("is_late")
    booleanAdapter.toJson(writer, value_.is_late)
    writer.name("late_minutes")
    intAdapter.toJson(writer, value_.late_minutes)
    writer.name("is_half_day")
    booleanAdapter.toJson(writer, value_.is_half_day)
    writer.name("is_early_exit")
    booleanAdapter.toJson(writer, value_.is_early_exit)
    writer.name("early_exit_minutes")
    intAdapter.toJson(writer, value_.early_exit_minutes)
    writer.name("geofence_exception")
    booleanAdapter.toJson(writer, value_.geofence_exception)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("tracking_status")
    nullableStringAdapter.toJson(writer, value_.tracking_status)
    writer.name("location_summary")
    nullableLocationSummaryDtoAdapter.toJson(writer, value_.location_summary)
    writer.endObject()
  }
}
