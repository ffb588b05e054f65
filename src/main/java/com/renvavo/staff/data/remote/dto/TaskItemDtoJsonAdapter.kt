/*
 * Converts between a JSON object and TaskItemDto, mapping each snake_case key to the constructor
 * parameter with the same name. fromJson reads keys in any order, skips unknown ones, and uses a
 * bit mask to record which of the twelve defaulted parameters appeared. If all twelve appeared, it
 * calls the normal constructor. Otherwise it calls Kotlin's defaults constructor through
 * reflection, cached in constructorRef. toJson writes each of the fourteen keys in a fixed order
 * through the same child adapters.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskItemDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskItemDto>() {
  /**
   * The order of keys here sets the indices selectName returns, from 0 for task_id to 13 for
   * updated_at. The when branches rely on these indices, and index n also matches constructor
   * parameter n and mask bit 1 shl n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("task_id", "title", "serial",
      "assignees", "created_at", "status", "status_label", "priority", "is_urgent", "due_date",
      "bucket", "client", "service", "updated_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "task_id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "serial")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "assignees")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "created_at")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "is_urgent")

  @Volatile
  private var constructorRef: Constructor<TaskItemDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("TaskItemDto").append(')') }

  /**
   * Required and non-null keys throw on a JSON null. A missing task_id or title throws only after
   * the whole object has been read.
   */
  override fun fromJson(reader: JsonReader): TaskItemDto {
    var taskId: String? = null
    var title: String? = null
    var serial: Int? = null
    var assignees: List<String>? = null
    var createdAt: String? = null
    var status: String? = null
    var statusLabel: String? = null
    var priority: String? = null
    // Starts as false rather than null because the reflective path passes it to a primitive
    // boolean parameter, where null would fail. When is_urgent is absent, its mask bit stays set
    // and the default is used.
    var isUrgent: Boolean? = false
    var dueDate: String? = null
    var bucket: String? = null
    var client: String? = null
    var service: String? = null
    var updatedAt: String? = null
    // All bits start set, and bit n is cleared once parameter n is read; a bit still set tells the
    // defaults constructor to use the declared default. Bits 0 and 1 are never cleared because
    // task_id and title are passed as required values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task_id", "task_id",
              reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          // An explicit "serial": null still clears the bit, so null is passed through instead of
          // the default.
          serial = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          assignees = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assignees",
              "assignees", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          statusLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status_label",
              "status_label", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          priority = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
              "priority", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          isUrgent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_urgent",
              "is_urgent", reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          dueDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          bucket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bucket", "bucket",
              reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          client = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          service = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          updatedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffc003 means bits 2 to 13 are all cleared. For example, if only client is missing, bit
    // 0x800 stays set, mask0 is 0xffffc803, and the reflective branch fills client from its
    // default. The !! casts hold because each bit is cleared only after its local is assigned, and
    // non-null branches throw before assigning null.
    if (mask0 == 0xffffc003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TaskItemDto(
        task_id = taskId ?: throw Util.missingProperty("task_id", "task_id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        serial = serial,
        assignees = assignees!!,
        created_at = createdAt,
        status = status!!,
        status_label = statusLabel!!,
        priority = priority!!,
        is_urgent = isUrgent!!,
        due_date = dueDate,
        bucket = bucket!!,
        client = client,
        service = service,
        updated_at = updatedAt
      )
    } else {
      // Looks up the constructor Kotlin emits for default arguments: the fourteen property types,
      // then an Int mask, then a marker parameter. The isUrgent slot uses the primitive boolean
      // class to match.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef
          ?: TaskItemDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, List::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { 
          constructorRef = it }
      // Values for absent keys go in as null and are replaced by defaults wherever their mask bit
      // is set; the trailing null fills the marker slot.
      return localConstructor.newInstance(
        taskId ?: throw Util.missingProperty("task_id", "task_id", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
        serial,
        assignees,
        createdAt,
        status,
        statusLabel,
        priority,
        isUrgent,
        dueDate,
        bucket,
        client,
        service,
        updatedAt,
        mask0,
        null
      )
    }
  }

  /**
   * Rejects a null value unless the adapter is wrapped with nullSafe(), then writes the keys in
   * options order. Whether null-valued keys appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: TaskItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("task_id")
    stringAdapter.toJson(writer, value_.task_id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("serial")
    nullableIntAdapter.toJson(writer, value_.serial)
    writer.name("assignees")
    listOfStringAdapter.toJson(writer, value_.assignees)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.created_at)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("status_label")
    stringAdapter.toJson(writer, value_.status_label)
    writer.name("priority")
    stringAdapter.toJson(writer, value_.priority)
    writer.name("is_urgent")
    booleanAdapter.toJson(writer, value_.is_urgent)
    writer.name("due_date")
    nullableStringAdapter.toJson(writer, value_.due_date)
    writer.name("bucket")
    stringAdapter.toJson(writer, value_.bucket)
    writer.name("client")
    nullableStringAdapter.toJson(writer, value_.client)
    writer.name("service")
    nullableStringAdapter.toJson(writer, value_.service)
    writer.name("updated_at")
    nullableStringAdapter.toJson(writer, value_.updated_at)
    writer.endObject()
  }
}
