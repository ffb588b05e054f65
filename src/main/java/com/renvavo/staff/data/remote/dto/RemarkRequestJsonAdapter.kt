/*
 * Reads and writes RemarkRequest as a JSON object with a single required text key. With no
 * optional parameters there is no mask and no reflection, so fromJson always calls the constructor
 * directly.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemarkRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemarkRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RemarkRequest").append(')') }

  public override fun fromJson(reader: JsonReader): RemarkRequest {
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for text throws unexpectedNull here; a body without the key reaches
        // missingProperty after endObject.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemarkRequest(
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemarkRequest?) {
    // Passing null throws; callers that need to write null must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)

    writer.endObject()
  }
}
