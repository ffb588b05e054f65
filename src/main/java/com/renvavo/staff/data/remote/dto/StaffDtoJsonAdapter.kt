/*
 * Maps StaffDto to and from a JSON object with the string members "user_id" and "name", reading
 * and writing both through one String adapter from Moshi. fromJson tolerates any name order and
 * extra names, and it fails on an explicit null or on a name that never appears. It builds the DTO
 * only once the object is closed. toJson writes user_id and then name, and throws on a null DTO.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StaffDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StaffDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "user_id")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("StaffDto").append(')') }

  public override fun fromJson(reader: JsonReader): StaffDto {
    var user_id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
            "user_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The arguments are checked in declaration order, so if both are missing the error names
    // user_id.
    return StaffDto(
        user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StaffDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.user_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
