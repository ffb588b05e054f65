/*
 * Converts ClientDto to and from JSON with Moshi, using one non-null String adapter for both
 * fields. Unknown keys are skipped, a null value or a missing key throws, and toJson writes
 * client_id and then name.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ClientDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ClientDto>() {
  /**
   * selectName gives 0 for client_id, 1 for name and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("client_id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "client_id")

  /**
   * Capacity 31 matches GeneratedJsonAdapter(ClientDto): 21 + 9 + 1 characters.
   */
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ClientDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): ClientDto {
    var client_id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> client_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client_id",
            "client_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed: skipName consumes the key and skipValue the whole value, nested
          // objects included, which leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after endObject, so a missing key is reported once the whole object
    // has been read.
    return ClientDto(
        client_id = client_id ?: throw Util.missingProperty("client_id", "client_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ClientDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("client_id")
    stringAdapter.toJson(writer, value_.client_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
