/*
 * Converts LocationDto to and from a JSON object with snake_case keys, handing each value to a
 * Moshi adapter fetched once when this adapter is built. fromJson fills one local variable per key
 * and records in mask0 which optional keys appeared. After the object closes, it calls either the
 * plain constructor or the synthetic defaults constructor, which is found by reflection and cached
 * in constructorRef. toJson writes all twelve fields back in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LocationDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LocationDto>() {
  /**
   * selectName returns a key's index in this list, and the branches in fromJson are numbered to
   * match, so reordering or adding names means renumbering them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("location_id",
      "attendance_id", "latitude", "longitude", "accuracy", "altitude", "speed", "bearing",
      "battery_level", "network_type", "is_mock", "captured_at")

  /**
   * Shared by location_id and captured_at; a JSON null for either makes fromJson throw.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "location_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "attendance_id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "latitude")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "accuracy")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "altitude")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "battery_level")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "is_mock")

  @Volatile
  private var constructorRef: Constructor<LocationDto>? = null

  /**
   * 33 is exactly the length of "GeneratedJsonAdapter(LocationDto)".
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("LocationDto").append(')') }

  public override fun fromJson(reader: JsonReader): LocationDto {
    var locationId: String? = null
    var attendanceId: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var accuracy: Float? = null
    var altitude: Double? = null
    var speed: Float? = null
    var bearing: Float? = null
    var batteryLevel: Int? = null
    var networkType: String? = null
    // Starts at false rather than null so that isMock!! below cannot fail; if is_mock is absent,
    // its mask bit stays set and the constructor uses its own default instead.
    var isMock: Boolean? = false
    var captured_at: String? = null
    // Bit n tracks constructor parameter n: every bit starts set, each optional branch clears its
    // bit when its key is read, and a bit still set tells the defaults constructor to use the
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required key throws here; an absent required key is caught only after
        // the loop, by missingProperty.
        0 -> locationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location_id",
            "location_id", reader)

        1 -> {
          attendanceId = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is a JSON null, so an explicit null is kept
          // instead of the default; only an absent key gets the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude",
            reader)

        3 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)

        4 -> {
          accuracy = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }

        5 -> {
          altitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }

        6 -> {
          speed = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }

        7 -> {
          bearing = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }

        8 -> {
          batteryLevel = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }

        9 -> {
          networkType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }

        10 -> {
          isMock = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_mock", "is_mock", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }

        11 -> captured_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("captured_at",
            "captured_at", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped as well, so unknown keys are ignored rather than rejected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff80d keeps only bits 0, 2, 3 and 11 set, which are the positions of the four required
    // parameters, so equality means all eight optional keys were read. Example: a body with the
    // required keys plus is_mock alone gives -1 and 0xfffffbff = 0xfffffbff, which differs, so the
    // reflective branch runs.
    @Suppress("UNCHECKED_CAST")
    return if (mask0 == 0xfffff80d.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      LocationDto(
        location_id = locationId ?: throw Util.missingProperty("location_id", "location_id", reader),
        attendance_id = attendanceId,
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
        accuracy = accuracy,
        altitude = altitude,
        speed = speed,
        bearing = bearing,
        battery_level = batteryLevel,
        network_type = networkType,
        is_mock = isMock!!,
        captured_at = captured_at ?: throw Util.missingProperty("captured_at", "captured_at", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<LocationDto> =
          this.constructorRef ?:
          LocationDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Float::class.javaObjectType, Double::class.javaObjectType, Float::class.javaObjectType,
          Float::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The constructor applies the default for each parameter whose mask bit is still set; the
      // trailing null fills the marker parameter that sets this synthetic constructor apart.
      localConstructor.newInstance(
          locationId ?: throw Util.missingProperty("location_id", "location_id", reader),
          attendanceId,
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          accuracy,
          altitude,
          speed,
          bearing,
          batteryLevel,
          networkType,
          isMock!!, // Boolean
          captured_at ?: throw Util.missingProperty("captured_at", "captured_at", reader),
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: LocationDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, nulls included, in the order of options; whether null values reach
    // the output is left to the writer.
    writer.beginObject()
    writer.name("location_id")
    stringAdapter.toJson(writer, value_.location_id)
    writer.name("attendance_id")
    nullableStringAdapter.toJson(writer, value_.attendance_id)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("accuracy")
    nullableFloatAdapter.toJson(writer, value_.accuracy)
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value_.altitude)
    writer.name("speed")
    nullableFloatAdapter.toJson(writer, value_.speed)
    writer.name("bearing")
    nullableFloatAdapter.toJson(writer, value_.bearing)
    writer.name("battery_level")
    nullableIntAdapter.toJson(writer, value_.battery_level)
    writer.name("network_type")
    nullableStringAdapter.toJson(writer, value_.network_type)
    writer.name("is_mock")
    booleanAdapter.toJson(writer, value_.is_mock)
    writer.name("captured_at")
    stringAdapter.toJson(writer, value_.captured_at)
    writer.endObject()
  }
}
