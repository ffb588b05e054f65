/*
 * Converts between JSON objects and TaskCommentDto for Moshi, handling id, text, by, at and mine.
 * fromJson requires id and text and treats by, at and mine as optional. A bit mask tracks which
 * optional keys arrived and decides whether the plain constructor or a cached reflective defaults
 * constructor builds the result. toJson always writes all five keys in the same order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Moshi adapter for [TaskCommentDto]. */
public class TaskCommentDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskCommentDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "by", "at", "mine")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "by")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "mine")

  @Volatile
  private var constructorRef: Constructor<TaskCommentDto>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TaskCommentDto").append(')') }

  public override fun fromJson(reader: JsonReader): TaskCommentDto {
    var id: String? = null
    var text: String? = null
    var by: String? = null
    var at: String? = null
    // false is only a placeholder, because the constructor needs a primitive boolean argument even
    // when the mask tells it to use the default.
    var mine: Boolean = false
    // by, at and mine clear bits 2, 3 and 4. Bits 0 and 1, for id and text, are never cleared
    // because those parameters have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }

        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        2 -> {
          by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
          // A JSON null for mine throws here instead of falling back to false.
          4 -> {mine = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mine", "mine", reader)
              mask0 = mask0 and 0xffffffef.toInt()}
      }
    }
    reader.endObject()
    // 0xffffffe3 means all three optional keys were read. For {"id":"a","text":"b","mine":true}
    // only bit 4 is cleared, giving 0xffffffef, so the else branch runs and by and at take their
    // null defaults.
    if (mask0 == 0xffffffe3.toInt()) {
      return TaskCommentDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader),
        by = by,
        at = at,
        mine = mine,
      )
    } else {
      // The lookup result is stored in constructorRef so that later calls skip the reflection.
      val localConstructor: Constructor<TaskCommentDto> = this.constructorRef ?:
          TaskCommentDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
              this.constructorRef = it}
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          text ?: throw Util.missingProperty("text", "text", reader),
          by,
          at,
          mine,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TaskCommentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("by")
    nullableStringAdapter.toJson(writer, value_.by)
    writer.name("at")
    nullableStringAdapter.toJson(writer, value_.at)
    writer.name("mine")
    booleanAdapter.toJson(writer, value_.mine)
    writer.endObject()
  }
}
