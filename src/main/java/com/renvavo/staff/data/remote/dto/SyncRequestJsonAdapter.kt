/*
 * Writes a SyncRequest as an object holding one "points" array and reads it back. Each list
 * element is handed to the List<LocationDto> adapter obtained from Moshi. Unknown keys are
 * skipped, and a missing or null "points" value makes the read fail.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SyncRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SyncRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("points")

  /**
   * Resolved once per adapter from a parameterised List type, so element conversion follows
   * whichever adapter Moshi holds for LocationDto.
   */
  private val listOfLocationDtoAdapter: JsonAdapter<List<LocationDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LocationDto::class.java), emptySet(),
      "points")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SyncRequest").append(')') }

  override fun fromJson(reader: JsonReader): SyncRequest {
    var points: List<LocationDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> points = listOfLocationDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("points", "points", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SyncRequest(
        points = points ?: throw Util.missingProperty("points", "points", reader)
    )
  }

  /**
   * A null SyncRequest throws here, so callers writing optional values need the nullSafe wrapper;
   * an empty points list is written as [].
   */
  override fun toJson(writer: JsonWriter, value_: SyncRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("points")
    listOfLocationDtoAdapter.toJson(writer, value_.points)
    writer.endObject()
  }
}
