/*
 * Turns a JSON object into SessionDto and back. attendance is required, while point_count,
 * distance_m, mock_points and points may be absent and then take the constructor defaults.
 * fromJson records in the bit mask mask0 which of the four optional names were read. When all four
 * are present it calls the constructor directly; otherwise it calls the default-arguments
 * constructor through reflection, passing the mask so the absent ones get their defaults. That
 * constructor is looked up once and kept in constructorRef, and toJson writes all five names in
 * declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SessionDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SessionDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("attendance", "point_count",
      "distance_m", "mock_points", "points")

  private val attendanceDtoAdapter: JsonAdapter<AttendanceDto> =
      moshi.adapter(AttendanceDto::class.java, emptySet(), "attendance")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "point_count")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "distance_m")

  private val listOfPointDtoAdapter: JsonAdapter<List<PointDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PointDto::class.java), emptySet(),
      "points")

  @Volatile
  private var constructorRef: Constructor<SessionDto>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SessionDto").append(')') }

  public override fun fromJson(reader: JsonReader): SessionDto {
    var attendance: AttendanceDto? = null
    // The optional primitives start at their defaults rather than null so that the reflective call
    // can pass them to int and double parameters. Wherever a bit in mask0 is still set, the passed
    // value is replaced by the default.
    var point_count: Int? = 0
    var distance_m: Double? = 0.0
    var mock_points: Int? = 0
    var points: List<PointDto>? = null
    // All bits start set, and reading an optional field clears its own bit: point_count is bit 1,
    // distance_m bit 2, mock_points bit 3 and points bit 4. Bit 0, for attendance, is never
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> attendance = attendanceDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attendance", "attendance", reader)
        1 -> {
          point_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("point_count",
              "point_count", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          distance_m = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distance_m",
              "distance_m", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          mock_points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mock_points",
              "mock_points", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          points = listOfPointDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points",
              "points", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, meaning all four optional names were read. For
    // example, a body with only attendance and point_count leaves mask0 at 0xfffffffd, so the
    // reflective path runs and distance_m, mock_points and points become 0.0, 0 and an empty list.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters default value are present: invoke the constructor directly.
      return SessionDto(
          attendance = attendance ?: throw Util.missingProperty("attendance", "attendance", reader),
          point_count = point_count!!,
          distance_m = distance_m!!,
          mock_points = mock_points!!,
          points = points as List<PointDto>
      )
    }
    // Some defaults are needed: use the synthetic default-arguments constructor via reflection.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<SessionDto> = this.constructorRef ?:
        SessionDto::class.java.getDeclaredConstructor(AttendanceDto::class.java,
        Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        attendance ?: throw Util.missingProperty("attendance", "attendance", reader),
        point_count,
        distance_m,
        mock_points,
        points,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SessionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attendance")
    attendanceDtoAdapter.toJson(writer, value_.attendance)
    writer.name("point_count")
    intAdapter.toJson(writer, value_.point_count)
    writer.name("distance_m")
    doubleAdapter.toJson(writer, value_.distance_m)
    writer.name("mock_points")
    intAdapter.toJson(writer, value_.mock_points)
    writer.name("points")
    listOfPointDtoAdapter.toJson(writer, value_.points)
    writer.endObject()
  }
}
