/*
 * Converts TaskPermsDto to and from a JSON object whose six boolean keys match the property names.
 * fromJson accepts the keys in any order, finds each one's index in the options table, and records
 * in a bit mask which keys appeared. It then builds the object with the primary constructor when
 * all six were present. Otherwise it uses the Kotlin synthetic defaults constructor, which is
 * found once by reflection and then cached. toJson always writes all six keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [TaskPermsDto]
 *
 * @see TaskPermsDto
 */
public class TaskPermsDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskPermsDto>() {
  /**
   * The order here must match the when branches in fromJson: view is index 0 and approve is index
   * 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("view", "update", "comment",
      "create", "all_tasks", "approve")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "view")

  /**
   * This is filled in the first time an object arrives with a key missing, and Volatile makes the
   * stored value visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<TaskPermsDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("TaskPermsDto").append(')')
  }

  override fun fromJson(reader: JsonReader): TaskPermsDto {
    var view: Boolean? = false
    var update: Boolean? = false
    var comment: Boolean? = false
    var create: Boolean? = false
    var allTasks: Boolean? = false
    var approve: Boolean? = false
    // The mask starts with every bit set, and reading a key clears that key's bit, so a bit still
    // set means the property was absent and should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped, and when a key repeats, the later value overwrites the earlier
      // one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for this flag throws instead of falling back to the default.
          view = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          update = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("update", "update",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          comment = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
              "comment", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          create = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("create", "create",
              reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          allTasks = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("all_tasks",
              "all_tasks", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          approve = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("approve",
              "approve", reader)
          mask0 = mask0 and 0x20.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Clearing the six low bits of -1 gives -64, so this holds only when every key was present.
    if (mask0 == -64) {
      // All parameters with defaults are set, invoke the constructor directly
      return TaskPermsDto(
          view = view!!,
          update = update!!,
          comment = comment!!,
          create = create!!,
          all_tasks = allTasks!!,
          approve = approve!!    )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which take a masked set of bits
      // and a default arg marker
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TaskPermsDto> = this.constructorRef ?:
          TaskPermsDto::class.java.getDeclaredConstructor(Boolean::class.java, Boolean::class.java,
          Boolean::class.java, Boolean::class.java, Boolean::class.java, Boolean::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Example: JSON holding only view and approve leaves mask0 = -1 and not 0x21 = -34. The bits
      // for update, comment, create and all_tasks stay set, so those four take their default of
      // false, and the false placeholders passed here are ignored.
      return localConstructor.newInstance(
          view,
          update,
          comment,
          create,
          allTasks,
          approve,
          mask0,
          null
      )
    }
  }

  /**
   * Passing null throws, so wrap the adapter with nullSafe to write a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: TaskPermsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("view")
    booleanAdapter.toJson(writer, value_.view)
    writer.name("update")
    booleanAdapter.toJson(writer, value_.update)
    writer.name("comment")
    booleanAdapter.toJson(writer, value_.comment)
    writer.name("create")
    booleanAdapter.toJson(writer, value_.create)
    writer.name("all_tasks")
    booleanAdapter.toJson(writer, value_.all_tasks)
    writer.name("approve")
    booleanAdapter.toJson(writer, value_.approve)
    writer.endObject()
  }
}
