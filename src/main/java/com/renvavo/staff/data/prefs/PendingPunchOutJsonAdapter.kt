/*
 * Converts `PendingPunchOut` to and from a JSON object with the keys `attendance_id`,
 * `punched_out_at` and `location`. `fromJson` accepts the keys in any order and skips unknown
 * ones. It requires both string keys to be present and non-null, while `location` may be missing
 * or null. `toJson` writes the three names in a fixed order and rejects a null value.
 */
package com.renvavo.staff.data.prefs

import com.renvavo.staff.data.remote.dto.LocationDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

internal class PendingPunchOutJsonAdapter(moshi: Moshi) : JsonAdapter<PendingPunchOut>() {
  /**
   * The option indexes 0, 1 and 2 correspond to the branches of the `when` in `fromJson`.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attendance_id", "punched_out_at",
      "location")

  /**
   * One String adapter serves both required string fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attendance_id")

  private val nullableLocationDtoAdapter: JsonAdapter<LocationDto?> =
      moshi.adapter(LocationDto::class.java, emptySet(), "location")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PendingPunchOut").append(')') }

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): PendingPunchOut {
    var attendance_id: String? = null
    var punched_out_at: String? = null
    var location: LocationDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // `selectName` returns the index of a matched key, or -1 for any name not in `options`.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null throws `unexpectedNull` here, while a missing key is caught after
        // the loop by `missingProperty`.
        0 -> attendance_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendance_id", "attendance_id", reader)
        1 -> punched_out_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("punched_out_at", "punched_out_at", reader)
        // A null location is kept as null and does not fail.
        2 -> location = nullableLocationDtoAdapter.fromJson(reader)
        else -> {}
      }
    }
    reader.endObject()
    return PendingPunchOut(
      attendance_id = attendance_id ?: throw Util.missingProperty("attendance_id", "attendance_id", reader),
      punched_out_at = punched_out_at ?: throw Util.missingProperty("punched_out_at", "punched_out_at", reader),
      location = location,
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: PendingPunchOut?) {
    if (value_ == null) {
      // A null value throws instead of writing JSON null, so callers must wrap the adapter with
      // `nullSafe()` to allow null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attendance_id")
    stringAdapter.toJson(writer, value_.attendance_id)
    writer.name("punched_out_at")
    stringAdapter.toJson(writer, value_.punched_out_at)
    writer.name("location")
    nullableLocationDtoAdapter.toJson(writer, value_.location)
    writer.endObject()
  }
}
