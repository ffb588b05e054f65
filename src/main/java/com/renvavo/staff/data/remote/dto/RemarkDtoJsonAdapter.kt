/*
 * Reads and writes RemarkDto as a JSON object in which id and text are required and by and at are
 * optional. The required keys go through a non-null String adapter and fail at once. The optional
 * keys clear bits in a mask, which decides between the direct constructor and a cached reflective
 * one that applies defaults for absent keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemarkDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemarkDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "by", "at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "by")

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RemarkDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<RemarkDto>? = null

  public override fun fromJson(reader: JsonReader): RemarkDto {
    var id: String? = null
    var text: String? = null
    var by: String? = null
    var at: String? = null
    // Only bits 2 and 3 are ever cleared, because id and text have no defaults and never touch the
    // mask.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id or text throws unexpectedNull at once; a missing key is caught only
        // after endObject, by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        2 -> {
          by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          at = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, so both by and at were read. Example: a body
    // with only id, text and by leaves 0xfffffffb, so bit 3 stays set and at takes its default
    // through reflection.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set
      return RemarkDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          text = text ?: throw Util.missingProperty("text", "text", reader),
          by = by,
          at = at
      )
    }

    // Reflection fallback for synthetic constructor with DefaultConstructorMarker
    val localConstructor: Constructor<RemarkDto> = this.constructorRef ?:
        RemarkDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // The required values are checked before newInstance runs, so a missing id or text throws the
    // same error on this path as on the direct one.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        text ?: throw Util.missingProperty("text", "text", reader),
        by,
        at,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemarkDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)

    writer.name("text")
    stringAdapter.toJson(writer, value_.text)

    writer.name("by")
    nullableStringAdapter.toJson(writer, value_.by)

    writer.name("at")
    nullableStringAdapter.toJson(writer, value_.at)

    writer.endObject()
  }
}
