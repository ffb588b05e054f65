/*
 * Reads and writes a FollowUpInfoDto as a JSON object with "at", "type" and "notes". "at" has no
 * default, so it gets no mask bit and is only checked after the loop, where a missing one throws.
 * "type" and "notes" clear mask bits 1 and 2 when read. If both were seen the constructor is
 * called directly; otherwise the cached reflective defaults constructor fills in whatever is
 * missing.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FollowUpInfoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FollowUpInfoDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("at", "type", "notes")

  /**
   * One non-null adapter serves both "at" and "type".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "at")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "notes")

  @Volatile
  private var constructorRef: Constructor<FollowUpInfoDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FollowUpInfoDto").append(')') }

  public override fun fromJson(reader: JsonReader): FollowUpInfoDto? {
    var at: String? = null
    var type: String? = null
    var notes: String? = null
    // Bit 1 tracks "type" and bit 2 tracks "notes". For {"at":"x","notes":null} the mask ends at
    // 0xfffffffb, so bit 1 is still set and type gets its default through the reflective
    // constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for "at" throws here, while an absent "at" is caught after the loop.
        0 -> at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("at", "at", reader)
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // A null value still counts as present and clears bit 2.
          notes = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff9 means bits 1 and 2 are both cleared, so no default is needed and type is
    // non-null.
    return if (mask0 == 0xfffffff9.toInt()) {
      FollowUpInfoDto(
        at = at ?: throw Util.missingProperty("at", "at", reader),
        type = type!!,
        notes = notes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so missing parameters get their
      // default values.
      val localConstructor: Constructor<FollowUpInfoDto> = this.constructorRef ?:
          FollowUpInfoDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A missing "at" throws before any instance is built.
      localConstructor.newInstance(
          at ?: throw Util.missingProperty("at", "at", reader),
          type,
          notes,
          mask0,
          null
      )
    }
  }

  /**
   * All three names are always written, and a null notes value is passed to the writer as null.
   */
  public override fun toJson(writer: JsonWriter, value_: FollowUpInfoDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("at")
    stringAdapter.toJson(writer, value_.at)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.endObject()
  }
}
