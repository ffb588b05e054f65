/*
 * Reads and writes RejectedDto as a JSON object with optional location_id and reason keys, using
 * one nullable String adapter for both values. fromJson clears one mask bit for each key it sees.
 * When both keys appeared it builds the object directly; otherwise it passes the mask to a cached
 * reflective constructor so absent keys take their defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RejectedDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RejectedDto>() {
  /**
   * Index 0 and index 1 here match the mask bits 0 and 1 that fromJson clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("location_id", "reason")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "location_id")

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("RejectedDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<RejectedDto>? = null

  public override fun fromJson(reader: JsonReader): RejectedDto {
    var locationId: String? = null
    var reason: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          locationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared. With only reason present the mask is 0xfffffffd,
    // so bit 0 stays set and location_id comes from its default through the reflective path.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set
      return RejectedDto(
          location_id = locationId,
          reason = reason
      )
    }

    // Reflection fallback for synthetic constructor with DefaultConstructorMarker
    val localConstructor: Constructor<RejectedDto> = this.constructorRef ?:
        RejectedDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    return localConstructor.newInstance(
        locationId,
        reason,
        mask0,
        null
    )
  }

  /**
   * Both names are written in a fixed order; for a null value, Moshi's writer either emits null or
   * leaves out the pair, depending on its serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: RejectedDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location_id")
    nullableStringAdapter.toJson(writer, value_.location_id)

    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)

    writer.endObject()
  }
}
