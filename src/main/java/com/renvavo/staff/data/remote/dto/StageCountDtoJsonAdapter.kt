/*
 * Converts between a StageCountDto and a JSON object holding a "stage" string and a "count"
 * integer. fromJson accepts the two keys in any order and skips unknown keys. It builds the object
 * only after the closing brace, once both values are known. toJson always writes both keys in a
 * fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StageCountDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StageCountDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stage", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stage")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("StageCountDto").append(')') }

  override fun fromJson(reader: JsonReader): StageCountDto {
    var stage: String? = null
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, which must match these branches, or -1 for an
      // unknown key; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> stage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stage", "stage",
            reader)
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
    // A key that never appeared fails here as a missing property, while an explicit null was
    // already rejected above.
    return StageCountDto(
        stage = stage ?: throw Util.missingProperty("stage", "stage", reader),
        count = count ?: throw Util.missingProperty("count", "count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StageCountDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stage")
    stringAdapter.toJson(writer, value_.stage)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
