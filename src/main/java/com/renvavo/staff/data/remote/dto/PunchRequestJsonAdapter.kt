/*
 * Converts PunchRequest to and from JSON through Moshi. Both members are optional, so fromJson
 * never throws for absent fields. It only notes in a mask which ones arrived. It then picks the
 * plain or the default-argument constructor. toJson writes both names in a fixed order using the
 * same delegate adapters.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PunchRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PunchRequest>() {
  /**
   * Index 0 is location and index 1 is punched_out_at, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("location", "punched_out_at")

  private val nullableLocationDtoAdapter: JsonAdapter<LocationDto?> =
      moshi.adapter(LocationDto::class.java, emptySet(), "location")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "punched_out_at")

  /**
   * Cached after the first reflective lookup so later partial reads skip getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<PunchRequest>? = null

  /**
   * 34 equals 21 prefix characters, 12 for PunchRequest and 1 parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PunchRequest").append(')') 
  }

  override fun fromJson(reader: JsonReader): PunchRequest {
    var location: LocationDto? = null
    var punched_out_at: String? = null
    // Bit 0 tracks location and bit 1 tracks punched_out_at; a cleared bit means the value came
    // from JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        //location: com.renvavo.staff.data.remote.dto.LocationDto?
        0 -> {
          location = nullableLocationDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        //punched_out_at: kotlin.String?
        1 -> {
          punched_out_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc clears exactly bits 0 and 1, so both members were present.
    if (mask0 == 0xfffffffc.toInt()) {
      return PunchRequest(
        location = location,
        punched_out_at = punched_out_at
      )
    }
    // Example: an empty JSON object leaves mask0 at -1, and both parameters take their null
    // defaults; the final null fills the marker parameter.
    val localConstructor: Constructor<PunchRequest> = this.constructorRef ?:
        PunchRequest::class.java.getDeclaredConstructor(LocationDto::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      location,
      punched_out_at,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PunchRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    nullableLocationDtoAdapter.toJson(writer, value_.location)
    writer.name("punched_out_at")
    nullableStringAdapter.toJson(writer, value_.punched_out_at)
    writer.endObject()
  }
}
