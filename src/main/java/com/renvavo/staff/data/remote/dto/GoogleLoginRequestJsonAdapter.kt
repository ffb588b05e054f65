/*
 * Converts GoogleLoginRequest to and from a JSON object with the keys id_token and device. It
 * reads the string through a String adapter and the device through a DeviceDto adapter, both taken
 * from the given Moshi. Both fields are required, and unknown keys are skipped. An explicit null
 * on either key is rejected with unexpectedNull, and a key missing when the object ends is
 * rejected with missingProperty. toJson writes both keys in the same order and refuses a null
 * request.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GoogleLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id_token", "device")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id_token")

  private val deviceDtoAdapter: JsonAdapter<DeviceDto> = moshi.adapter(DeviceDto::class.java,
      emptySet(), "device")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GoogleLoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): GoogleLoginRequest {
    var id_token: String? = null
    var device: DeviceDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one, so the last occurrence wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> id_token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id_token",
            "id_token", reader)
        1 -> device = deviceDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device",
            "device", reader)
      }
    }
    reader.endObject()
    // A variable can still be null here only if its key never appeared, because a JSON null would
    // already have thrown inside the loop.
    return GoogleLoginRequest(
        id_token = id_token ?: throw Util.missingProperty("id_token", "id_token", reader),
        device = device ?: throw Util.missingProperty("device", "device", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GoogleLoginRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id_token")
    stringAdapter.toJson(writer, value_.id_token)
    writer.name("device")
    deviceDtoAdapter.toJson(writer, value_.device)
    writer.endObject()
  }
}
