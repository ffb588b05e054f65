/*
 * Parses and writes an AttendanceReportDto. Names are matched by their index in options, and each
 * value read clears its bit in a mask. The mask then picks either the direct constructor or a
 * cached reflected constructor that applies defaults. Every property has a default, so an empty
 * object {} is accepted and yields zero counts, 0.0 hours and an empty days list.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttendanceReportDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AttendanceReportDto>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("present", "half_day", "late", "leave", "total_hours", "days")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "present")

  /**
   * Being primitive, this adapter makes a JSON null for total_hours fail the parse rather than
   * give 0.0.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "total_hours")

  /**
   * Built on a parameterized List<ReportDayDto> type so each element goes through the adapter
   * Moshi resolves for ReportDayDto.
   */
  private val listOfReportDayDtoAdapter: JsonAdapter<List<ReportDayDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReportDayDto::class.java),
      emptySet(), "days")

  @Volatile
  private var constructorRef: Constructor<AttendanceReportDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AttendanceReportDto)"

  override fun fromJson(reader: JsonReader): AttendanceReportDto {
    var present: Int? = 0
    var half_day: Int? = 0
    var late: Int? = 0
    var leave: Int? = 0
    var total_hours: Double? = 0.0
    // When days is absent, bit 5 stays set and the constructor's emptyList default replaces this
    // null; bit 5 is cleared only after a non-null read, which lets the cast below hold.
    var days: List<ReportDayDto>? = null
    // Each bit that stays set marks a parameter that was absent and keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          present = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("present", "present",
              reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          half_day = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("half_day",
              "half_day", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          late = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("late", "late", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          leave = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("leave", "leave",
              reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          total_hours = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("total_hours", "total_hours", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          days = listOfReportDayDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("days", "days", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is -1 with bits 0 to 5 cleared, so all six fields were read; for {"present":3}
    // only bit 0 clears, the mask is 0xfffffffe, and the reflected path sets half_day, late and
    // leave to 0, total_hours to 0.0 and days to an empty list.
    if (mask0 == 0xffffffc0.toInt()) {
      // Every defaulted parameter was read, so the primary constructor can be used.
      return AttendanceReportDto(
          present = present!!,
          half_day = half_day!!,
          late = late!!,
          leave = leave!!,
          total_hours = total_hours!!,
          days = days as List<ReportDayDto>,
      )
    }
    // Some parameters were absent; the synthetic constructor applies their defaults from the mask.
    val localConstructor: Constructor<AttendanceReportDto> = this.constructorRef
        ?: AttendanceReportDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The counts start at 0 rather than null because they are unboxed into primitive parameters
    // here.
    return localConstructor.newInstance(
        present,
        half_day,
        late,
        leave,
        total_hours,
        days,
        mask0,
        null,
    )
  }

  /**
   * Writes all six names in options order, with days written element by element through the list
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: AttendanceReportDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("present")
    intAdapter.toJson(writer, value_.present)
    writer.name("half_day")
    intAdapter.toJson(writer, value_.half_day)
    writer.name("late")
    intAdapter.toJson(writer, value_.late)
    writer.name("leave")
    intAdapter.toJson(writer, value_.leave)
    writer.name("total_hours")
    doubleAdapter.toJson(writer, value_.total_hours)
    writer.name("days")
    listOfReportDayDtoAdapter.toJson(writer, value_.days)
    writer.endObject()
  }
}
