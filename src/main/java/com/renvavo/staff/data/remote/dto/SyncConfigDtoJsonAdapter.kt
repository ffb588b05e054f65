/*
 * Maps JSON with "interval_minutes" and "min_distance_m" to SyncConfigDto and back. Both fields
 * have defaults, so fromJson records in mask0 which of them were present. When both were present
 * it calls the constructor directly. Otherwise it passes the mask to a default-argument
 * constructor, found by reflection, which fills in the rest. Explicit nulls for either key are
 * rejected.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SyncConfigDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SyncConfigDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("interval_minutes",
      "min_distance_m")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "interval_minutes")

  /**
   * Looked up by reflection for the first object that lacks a key, then reused.
   */
  @Volatile
  private var constructorRef: Constructor<SyncConfigDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SyncConfigDto").append(')') }

  override fun fromJson(reader: JsonReader): SyncConfigDto {
    // These zeros reach the constructor only for absent fields, whose mask bits stay set, so the
    // defaults replace them.
    var interval_minutes: Int = 0
    var min_distance_m: Int = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          interval_minutes = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("interval_minutes", "interval_minutes", reader)
          mask0 = mask0 and (0x00000001).inv()
        }
        1 -> {
          min_distance_m = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("min_distance_m", "min_distance_m", reader)
          mask0 = mask0 and (0x00000002).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 and 1 from -1 gives -4, which means both keys were read.
    if (mask0 == -4) {
      return SyncConfigDto(
          interval_minutes = interval_minutes,
          min_distance_m = min_distance_m
      )
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
      localConstructor = SyncConfigDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    }
    // For example, {"interval_minutes":5} leaves mask0 at -2, so the result has interval_minutes 5
    // and min_distance_m 50; the final null fills the marker parameter.
    return localConstructor.newInstance(
        interval_minutes,
        min_distance_m,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SyncConfigDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("interval_minutes")
    intAdapter.toJson(writer, value_.interval_minutes)
    writer.name("min_distance_m")
    intAdapter.toJson(writer, value_.min_distance_m)
    writer.endObject()
  }
}
