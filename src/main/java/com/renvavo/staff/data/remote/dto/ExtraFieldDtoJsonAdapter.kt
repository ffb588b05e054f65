/*
 * Parses an object with the required string keys key, label and value into an ExtraFieldDto and
 * writes it back under the same three keys. No bitmask or reflective constructor is used because
 * no property has a default. fromJson collects the values and checks for missing ones at the end.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ExtraFieldDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExtraFieldDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "label", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ExtraFieldDto").append(')') }

  override fun fromJson(reader: JsonReader): ExtraFieldDto {
    var key: String? = null
    var label: String? = null
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // key
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          // label
          label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
              reader)
        }
        2 -> {
          // value
          value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are caught only after endObject, so a body without label fails here with a
    // missing-property error even if the other two parsed.
    return ExtraFieldDto(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        value = value ?: throw Util.missingProperty("value__", "value", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value: ExtraFieldDto?) {
    // Null is refused here, and nullSafe() gives a wrapper that accepts null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
