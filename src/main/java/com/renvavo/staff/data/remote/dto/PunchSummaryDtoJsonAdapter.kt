/*
 * Converts between PunchSummaryDto and a JSON object with the keys punch_in_time, punch_out_time,
 * working_hours and location_summary, handing each value to a nullable adapter obtained from
 * Moshi. fromJson records which keys it saw in a bit mask. It calls the plain constructor only
 * when all four keys were present, and otherwise a cached reflective constructor that takes the
 * mask. toJson writes the four keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PunchSummaryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PunchSummaryDto>() {
  /**
   * selectName returns a key's position in this list, so this order must match the branch numbers
   * and the mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("punch_in_time", "punch_out_time",
      "working_hours", "location_summary")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "punch_in_time")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "working_hours")

  private val nullableLocationSummaryDtoAdapter: JsonAdapter<LocationSummaryDto?> =
      moshi.adapter(LocationSummaryDto::class.java, emptySet(), "location_summary")

  /**
   * The capacity of 37 is the length of the result: 21 prefix characters, 15 for the type name and
   * 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PunchSummaryDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<PunchSummaryDto>? = null

  public override fun fromJson(reader: JsonReader): PunchSummaryDto {
    var punchInTime: String? = null
    var punchOutTime: String? = null
    var workingHours: Double? = null
    var locationSummary: LocationSummaryDto? = null
    // Bit n is cleared when the key at options index n is read, even if its value is JSON null, so
    // an explicit null stays null instead of taking the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          punchInTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          punchOutTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          workingHours = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          locationSummary = nullableLocationSummaryDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with only punch_in_time and working_hours present, the mask is 0xfffffffa, so bits
    // 1 and 3 stay set and the reflective call fills punch_out_time and location_summary from
    // their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set
      return PunchSummaryDto(
          punch_in_time = punchInTime,
          punch_out_time = punchOutTime,
          working_hours = workingHours,
          location_summary = locationSummary
      )
    }

    // Reflection fallback for synthetic constructor with DefaultConstructorMarker
    val localConstructor: Constructor<PunchSummaryDto> = this.constructorRef ?:
        PunchSummaryDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Double::class.javaObjectType, LocationSummaryDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    return localConstructor.newInstance(
        punchInTime,
        punchOutTime,
        workingHours,
        locationSummary,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PunchSummaryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("punch_in_time")
    nullableStringAdapter.toJson(writer, value_.punch_in_time)

    writer.name("punch_out_time")
    nullableStringAdapter.toJson(writer, value_.punch_out_time)

    writer.name("working_hours")
    nullableDoubleAdapter.toJson(writer, value_.working_hours)

    writer.name("location_summary")
    nullableLocationSummaryDtoAdapter.toJson(writer, value_.location_summary)

    writer.endObject()
  }
}
