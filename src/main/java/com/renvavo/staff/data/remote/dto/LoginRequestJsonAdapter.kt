/*
 * Converts LoginRequest to and from a JSON object with the keys identifier, password and device.
 * fromJson walks the object once, sending each key by its index in options to the string or
 * DeviceDto adapter and skipping unknown keys. Since the class declares no defaults, all three
 * properties must have been found once endObject is reached. toJson writes the three keys in a
 * fixed order and rejects a null request.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginRequest>() {
  /**
   * Indices 0 to 2 line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identifier", "password",
      "device")

  /**
   * Serves both identifier and password.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  private val deviceDtoAdapter: JsonAdapter<DeviceDto> = moshi.adapter(DeviceDto::class.java,
      emptySet(), "device")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): LoginRequest {
    // Null here means the key has not been seen yet; the checks after endObject turn a remaining
    // null into a missing-property error.
    var identifier: String? = null
    var password: String? = null
    var device: DeviceDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null value fails at once with unexpectedNull, which is kept distinct from a key
        // that never appears.
        0 -> identifier = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("identifier", "identifier", reader)

        1 -> password = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("password", "password", reader)

        2 -> device = deviceDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("device", "device", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with only identifier and password parses fine up to here, then fails
    // because device is still null.
    return LoginRequest(
      identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
      password = password ?: throw Util.missingProperty("password", "password", reader),
      device = device ?: throw Util.missingProperty("device", "device", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
    // Only non-null values are accepted; a null needs the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("device")
    deviceDtoAdapter.toJson(writer, value_.device)
    writer.endObject()
  }
}
