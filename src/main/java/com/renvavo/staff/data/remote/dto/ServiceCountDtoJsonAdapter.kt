/*
 * Converts ServiceCountDto to and from a JSON object with the names "service" and "count", using a
 * String adapter and an Int adapter taken from the Moshi instance at construction. fromJson
 * accepts the names in any order, keeps the last value seen for a repeated name, skips names it
 * does not know, and builds the DTO only after the object closes. toJson writes both names in a
 * fixed order and throws on a null DTO.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ServiceCountDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServiceCountDto>() {
  /**
   * The index order here matches the when branches in fromJson: 0 is service, 1 is count, and -1
   * means the name is not in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("service", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "service")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ServiceCountDto").append(')') }

  public override fun fromJson(reader: JsonReader): ServiceCountDto {
    var service: String? = null
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> service = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("service",
            "service", reader)
        1 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs only after the whole object is read, so an absent name is reported here; for
    // example, {"service":"x"} fails on count.
    return ServiceCountDto(
        service = service ?: throw Util.missingProperty("service", "service", reader),
        count = count ?: throw Util.missingProperty("count", "count", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServiceCountDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("service")
    stringAdapter.toJson(writer, value_.service)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
