/*
 * Converts ChangePasswordRequest to and from JSON with Moshi, sharing one non-null String adapter
 * for both fields. fromJson collects each key into a nullable local and builds the object only if
 * both were found. toJson always writes both keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ChangePasswordRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChangePasswordRequest>() {
  /**
   * Index 0 maps to current_password and 1 to new_password; any other key yields -1 and is
   * skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("current_password", "new_password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "current_password")

  /**
   * Capacity 43 matches GeneratedJsonAdapter(ChangePasswordRequest): 21 + 21 + 1 characters.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): ChangePasswordRequest {
    var current_password: String? = null
    var new_password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once; if the key repeats, the last value is kept.
        0 -> current_password = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("current_password", "current_password", reader)
        1 -> new_password = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("new_password", "new_password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so an absent key throws through missingProperty, which names
    // the field and the reader path.
    return ChangePasswordRequest(
        current_password = current_password ?: throw
            Util.missingProperty("current_password", "current_password", reader),
        new_password = new_password ?: throw Util.missingProperty("new_password", "new_password",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("current_password")
    stringAdapter.toJson(writer, value_.current_password)
    writer.name("new_password")
    stringAdapter.toJson(writer, value_.new_password)
    writer.endObject()
  }
}
