/*
 * Reads and writes ServiceDto as a JSON object with the string members "key" and "label", using
 * one String adapter from Moshi for both. fromJson accepts the names in any order and ignores
 * unknown ones. It raises an error for a null value or for a name that never appears. toJson
 * refuses a null DTO and writes key before label.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ServiceDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServiceDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "label")

  /**
   * One adapter is shared by key and label, since both are strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ServiceDto").append(')') }

  public override fun fromJson(reader: JsonReader): ServiceDto {
    var key: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue must follow skipName so the reader moves past the unknown member's whole
          // value, whether it is nested or not.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ServiceDto(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServiceDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
