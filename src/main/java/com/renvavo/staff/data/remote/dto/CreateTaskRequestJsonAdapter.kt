/*
 * Converts between JSON objects and CreateTaskRequest values for Moshi. fromJson skips unknown
 * keys, reads title through a non-null string adapter and the six optional fields through a
 * nullable one, and records in a bit mask which optional keys arrived. With all six present it
 * calls the constructor directly; otherwise it calls the cached synthetic defaults constructor.
 * Both paths fail with missingProperty when title never appeared. toJson always writes all seven
 * names in declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [CreateTaskRequest].
 *
 * See the [JsonClass.generateAdapter] documentation for details.
 */
@Suppress("DEPRECATION")
class CreateTaskRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTaskRequest>() {
  /**
   * The order here is the index order that selectName returns, and it must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
      "client_id", "service", "due_date", "priority", "assigned_to")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  @Volatile
  private var constructorRef: Constructor<CreateTaskRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CreateTaskRequest").append(')') }

  override fun fromJson(reader: JsonReader): CreateTaskRequest {
    var title: String? = null
    var description: String? = null
    var client_id: String? = null
    var service: String? = null
    var due_date: String? = null
    var priority: String? = null
    var assigned_to: String? = null
    // Bits 1 to 6 track description through assigned_to. Title has no default, so bit 0 is never
    // cleared, and a missing title is caught by the null check instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A literal JSON null for title fails here with unexpectedNull, which is a different error
        // from the key being absent.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          client_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          service = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          due_date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          priority = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          assigned_to = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff81 is -1 with bits 1 to 6 cleared. Example: a body with only title and priority
    // leaves mask0 at 0xffffffdf, so the reflective call fills defaults for the five other bits
    // still set.
    if (mask0 == 0xffffff81.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CreateTaskRequest(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description,
        client_id = client_id,
        service = service,
        due_date = due_date,
        priority = priority,
        assigned_to = assigned_to
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<CreateTaskRequest> = this.constructorRef ?:
          CreateTaskRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter that the synthetic constructor's signature
      // requires.
      return localConstructor.newInstance(
          title ?: throw Util.missingProperty("title", "title", reader),
          description,
          client_id,
          service,
          due_date,
          priority,
          assigned_to,
          mask0,
          null
      )
    }
  }

  /**
   * Null fields are passed to the writer too; whether their names appear in the output depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: CreateTaskRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("client_id")
    nullableStringAdapter.toJson(writer, value_.client_id)
    writer.name("service")
    nullableStringAdapter.toJson(writer, value_.service)
    writer.name("due_date")
    nullableStringAdapter.toJson(writer, value_.due_date)
    writer.name("priority")
    nullableStringAdapter.toJson(writer, value_.priority)
    writer.name("assigned_to")
    nullableStringAdapter.toJson(writer, value_.assigned_to)
    writer.endObject()
  }
}
