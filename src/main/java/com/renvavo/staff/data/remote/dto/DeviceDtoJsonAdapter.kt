/*
 * Converts DeviceDto to and from a JSON object whose six keys match its property names, sharing
 * one String adapter among the five text fields and using an Int adapter for sdk_int. fromJson
 * collects each key into a nullable local and skips unknown keys, then requires every one of the
 * six to have appeared. toJson writes all six in declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceDto>() {
  /**
   * Position in this list is the index selectName returns and the when branches below match on, so
   * device_id is 0 and app_version is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "model", "manufacturer",
      "android_version", "sdk_int", "app_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "device_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sdk_int")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("DeviceDto").append(')') }

  public override fun fromJson(reader: JsonReader): DeviceDto {
    // A null in these locals means the key has not been read yet; explicit JSON nulls never reach
    // them, because every branch throws on null.
    var deviceId: String? = null
    var model: String? = null
    var manufacturer: String? = null
    var androidVersion: String? = null
    var sdkInt: Int? = null
    var appVersion: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the object overwrites its earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
            "device_id", reader)
        1 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
            reader)
        2 -> manufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manufacturer",
            "manufacturer", reader)
        3 -> androidVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("android_version",
            "android_version", reader)
        4 -> sdkInt = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdk_int", "sdk_int",
            reader)
        5 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app_version",
            "app_version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The whole value is skipped, so an unknown key holding a nested object or array is
          // ignored along with its contents.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key absent from the object makes construction throw, naming that key; for example, an
    // object without sdk_int fails even when the other five are valid.
    return DeviceDto(
        device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader),
        model = model ?: throw Util.missingProperty("model", "model", reader),
        manufacturer = manufacturer ?: throw Util.missingProperty("manufacturer", "manufacturer",
            reader),
        android_version = androidVersion ?: throw Util.missingProperty("android_version",
            "android_version", reader),
        sdk_int = sdkInt ?: throw Util.missingProperty("sdk_int", "sdk_int", reader),
        app_version = appVersion ?: throw Util.missingProperty("app_version", "app_version", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DeviceDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.name("model")
    stringAdapter.toJson(writer, value_.model)
    writer.name("manufacturer")
    stringAdapter.toJson(writer, value_.manufacturer)
    writer.name("android_version")
    stringAdapter.toJson(writer, value_.android_version)
    writer.name("sdk_int")
    intAdapter.toJson(writer, value_.sdk_int)
    writer.name("app_version")
    stringAdapter.toJson(writer, value_.app_version)
    writer.endObject()
  }
}
