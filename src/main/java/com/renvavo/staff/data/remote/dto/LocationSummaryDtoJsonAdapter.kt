/*
 * Reads and writes LocationSummaryDto as a JSON object with the keys points, distance_m and
 * mock_points. fromJson matches each key by its index in options and parses it with the shared int
 * or double adapter. For each key it sees, it clears one bit of a mask. The final mask decides
 * between the plain constructor and a cached constructor that fills in defaults. toJson always
 * writes all three keys in the same order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocationSummaryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LocationSummaryDto>() {
  /**
   * The index order here (0, 1, 2) must match the when branches in fromJson and the bit each
   * branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("points", "distance_m", "mock_points")

  /**
   * Shared by points and mock_points; the name argument only labels parse errors.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "points")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "distance_m")

  /**
   * Looked up once and then reused; volatile so other threads see the stored value, and a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<LocationSummaryDto>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("LocationSummaryDto").append(')') }

  override fun fromJson(reader: JsonReader): LocationSummaryDto {
    // These starting values are placeholders: when a key is absent, its mask bit stays set and the
    // constructor below substitutes that property's default.
    var points: Int? = 0
    var distance_m: Double? = 0.0
    var mock_points: Int? = 0
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and clearing the same bit again changes
      // nothing.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here rather than treated as a missing key.
          points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "points",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          distance_m = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("distance_m", "distance_m", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> {
          mock_points = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("mock_points", "mock_points", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bits 0 to 2 are ever cleared, so this value means all three keys were seen. With only
    // points and distance_m present, the mask is -1 & ~1 & ~2 = 0xfffffffc, bit 2 stays set, and
    // the defaults path below runs.
    if (mask0 == 0xfffffff8.toInt()) {
      // All properties were present, so no defaults are needed.
      return LocationSummaryDto(
        points = points as Int,
        distance_m = distance_m as Double,
        mock_points = mock_points as Int
      )
    }
    // Kotlin's defaults constructor takes the three values, the mask and a marker, and uses a
    // parameter's default wherever its bit is set.
    val localConstructor: Constructor<LocationSummaryDto> = this.constructorRef ?:
        LocationSummaryDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker slot.
    return localConstructor.newInstance(
      points,
      distance_m,
      mock_points,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: LocationSummaryDto?) {
    // Only non-null values are accepted; a null needs the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("points")
    intAdapter.toJson(writer, value_.points)
    writer.name("distance_m")
    doubleAdapter.toJson(writer, value_.distance_m)
    writer.name("mock_points")
    intAdapter.toJson(writer, value_.mock_points)
    writer.endObject()
  }
}
