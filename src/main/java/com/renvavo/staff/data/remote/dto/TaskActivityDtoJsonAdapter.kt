/*
 * Converts between JSON objects and TaskActivityDto for Moshi. fromJson reads id, type, text, by
 * and at in one pass and records in a bit mask which of the last four arrived. The mask then picks
 * either the plain constructor or a cached reflective defaults constructor. toJson writes all five
 * keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Moshi adapter for [TaskActivityDto]. */
public class TaskActivityDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskActivityDto>() {
  /**
   * The positions here are the indexes that selectName returns, so the when branches below depend
   * on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "text", "by", "at")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "by")

  @Volatile
  private var constructorRef: Constructor<TaskActivityDto>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TaskActivityDto").append(')') }

  public override fun fromJson(reader: JsonReader): TaskActivityDto {
    var id: String? = null
    var type: String? = null
    var text: String? = null
    var by: String? = null
    var at: String? = null
    // All bits start set, and reading type, text, by or at clears bits 1 to 4. A bit left set
    // tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }

        // An explicit JSON null fails here, while an absent id is caught only when the object is
        // built.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
          2 -> {text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
              mask0 = mask0 and 4.inv()}
        3 -> {
          by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is the mask with bits 1 to 4 cleared, so all four optional keys were read and the
    // !! calls see non-null values. For example, {"id":"1","type":"t","text":"x"} leaves bits 3
    // and 4 set, giving 0xfffffff9, so the else branch runs.
    if (mask0 == 0xffffffe1.toInt()) {
      return TaskActivityDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type!!,
        text = text!!,
        by = by,
        at = at,
      )
    } else {
      val localConstructor: Constructor<TaskActivityDto> = this.constructorRef ?:
          TaskActivityDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          type,
          text,
          by,
          at,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TaskActivityDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("by")
    nullableStringAdapter.toJson(writer, value_.by)
    writer.name("at")
    nullableStringAdapter.toJson(writer, value_.at)
    writer.endObject()
  }
}
