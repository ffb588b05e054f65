/*
 * Reads and writes StageDto objects as JSON with the keys "key", "label" and "color". fromJson
 * requires key and label as non-null strings and accepts color as a string or null. A bitmask
 * records whether color appeared, so the DTO's default is used only when the key is absent. toJson
 * writes all three keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StageDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "label", "color")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "color")

  @Volatile
  private var constructorRef: Constructor<StageDto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("StageDto").append(')') }

  override fun fromJson(reader: JsonReader): StageDto {
    var key: String? = null
    var label: String? = null
    var color: String? = null
    // Every bit starts set; clearing bit 2 (value 4) records that color was read, even when its
    // value was an explicit null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        2 -> {
          color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000004).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1 and clearing bit 2 gives -5, so this branch runs only when color was
    // present; for example {"key":"a","label":"b","color":null} builds StageDto directly with
    // color null.
    if (mask0 == -5) {
      return StageDto(
          key = key ?: throw Util.missingProperty("key", "key", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          color = color
      )
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
      localConstructor = StageDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    }
    // Here color was absent, so mask0 is still -1 and the constructor applies color's default; the
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        key ?: throw Util.missingProperty("key", "key", reader),
        label ?: throw Util.missingProperty("label", "label", reader),
        color,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: StageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.endObject()
  }
}
