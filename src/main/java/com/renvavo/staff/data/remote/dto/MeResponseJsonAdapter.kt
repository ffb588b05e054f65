/*
 * Reads and writes MeResponse as a JSON object through Moshi, delegating the profile to its own
 * adapter. Reading requires profile, skips unknown keys, and uses a bitmask to decide between the
 * plain constructor and the cached default-argument constructor, so an absent salary_enabled takes
 * its declared default.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MeResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MeResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("profile", "salary_enabled")

  private val myProfileDtoAdapter: JsonAdapter<MyProfileDto> =
      moshi.adapter(MyProfileDto::class.java, emptySet(), "profile")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "salary_enabled")

  @Volatile
  private var constructorRef: Constructor<MeResponse>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MeResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): MeResponse {
    var profile: MyProfileDto? = null
    var salary_enabled: Boolean = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> profile = myProfileDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profile",
            "profile", reader)
        1 -> {
            salary_enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                "salary_enabled", "salary_enabled", reader)
            // Clears bit 1, which belongs to the only defaulted parameter, marking salary_enabled
            // as supplied.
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
    // True only after salary_enabled was read; otherwise mask0 stays -1, for example when the JSON
    // holds only a profile, and the default constructor fills the flag in.
    if (mask0 == 0xfffffffd.toInt()) {
      return MeResponse(
        profile = profile ?: throw Util.missingProperty("profile", "profile", reader),
        salary_enabled = salary_enabled
      )
    } else {
      // The reflective lookup runs on the first call that lacks salary_enabled; later calls reuse
      // the handle kept in constructorRef.
      @Suppress("UNCHECKED_CAST")
      val constructorRef = this.constructorRef ?:
          MeResponse::class.java.getDeclaredConstructor(MyProfileDto::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return constructorRef.newInstance(
        profile ?: throw Util.missingProperty("profile", "profile", reader),
        salary_enabled,
        mask0,
        null
      )
    }
  }

  /**
   * Both fields are always written, and a null value throws instead of emitting JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: MeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("profile")
    myProfileDtoAdapter.toJson(writer, value_.profile)
    writer.name("salary_enabled")
    booleanAdapter.toJson(writer, value_.salary_enabled)
    writer.endObject()
  }
}
