/*
 * Converts TaskStatusRequest to and from a JSON object with one status key. fromJson skips any
 * other keys and requires status to be present and non-null, and toJson always writes it.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [TaskStatusRequest]
 *
 * @see TaskStatusRequest
 */
public class TaskStatusRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskStatusRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TaskStatusRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): TaskStatusRequest {
    // This stays null until the status key is read, which lets the check after endObject tell a
    // missing key apart from a present one.
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null throws here, and a repeated key keeps the last value.
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // If status is still null at this point, the key never appeared, and a missing-property error
    // is thrown.
    return TaskStatusRequest(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TaskStatusRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
