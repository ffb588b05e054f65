/*
 * Converts TaskStatusResponse to and from JSON with the keys ok, status and sent_for_review.
 * fromJson records in a bit mask which keys appeared. It uses the primary constructor when all
 * three were present, and otherwise a defaults constructor that is found by reflection and cached.
 * toJson writes all three keys, and status may be written as null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [TaskStatusResponse]
 *
 * @see TaskStatusResponse
 */
public class TaskStatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskStatusResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "status", "sent_for_review")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<TaskStatusResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TaskStatusResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): TaskStatusResponse {
    // False is only a placeholder: when ok is absent, its mask bit stays set and the constructor
    // substitutes the default of true.
    var ok: Boolean? = false
    var status: String? = null
    var sentForReview: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // Unlike the two booleans, status accepts a JSON null, and reading it, even as null,
          // still clears its bit.
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          sentForReview = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sent_for_review", "sent_for_review", reader)
          mask0 = mask0 and 4.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Clearing the three low bits of -1 gives -8, which means every key was present.
    if (mask0 == -8) {
      // All parameters with defaults are set, invoke the constructor directly
      return TaskStatusResponse(
          ok = ok!!,
          status = status,
          sent_for_review = sentForReview!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which take a masked set of bits
      // and a default arg marker
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TaskStatusResponse> = this.constructorRef ?:
          TaskStatusResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          String::class.java, Boolean::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"status":"done"} leaves mask0 = -3, so status is "done" while ok becomes true
      // and sent_for_review becomes false from their defaults.
      return localConstructor.newInstance(
          ok,
          status,
          sentForReview,
          mask0,
          null
      )
    }
  }

  /**
   * Passing null throws, and whether a null status appears in the output depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: TaskStatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("sent_for_review")
    booleanAdapter.toJson(writer, value_.sent_for_review)
    writer.endObject()
  }
}
