/*
 * Converts between JSON objects and TaskDetailDto with Moshi, using one reader pass that matches
 * keys by index against a fixed name table and hands each value to a type-specific delegate
 * adapter. While reading, fromJson clears one mask bit for each defaulted property it sees. After
 * the object ends, that mask decides between calling the primary constructor directly and calling
 * the Kotlin synthetic defaults constructor by reflection, which is looked up once and cached.
 * toJson writes every property back under the same keys in the same order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TaskDetailDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskDetailDto>() {
  /**
   * The position of each name is both the branch number selectName returns in fromJson and the
   * mask bit cleared in that branch, matching the constructor's parameter order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("task_id", "title", "status",
      "status_label", "priority", "is_urgent", "due_date", "bucket", "client", "service",
      "description", "notes", "assigned_by", "assignees", "created_at", "submitted_for_review_at",
      "approved_by", "approved_at", "rejection_reason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "task_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "is_urgent")

  /**
   * Same String type as stringAdapter, but fromJson keeps a null result instead of throwing, so an
   * explicit JSON null reaches the DTO.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "due_date")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "assignees")

  @Volatile
  private var constructorRef: Constructor<TaskDetailDto>? = null

  /**
   * Capacity 35 equals the length of "GeneratedJsonAdapter(TaskDetailDto)", so the builder never
   * grows.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TaskDetailDto").append(')') }

  /**
   * Each local is filled only when its key appears. Only task_id and title lack defaults, so a
   * missingProperty error is thrown if either is still null at the end.
   */
  override fun fromJson(reader: JsonReader): TaskDetailDto {
    var task_id: String? = null
    var title: String? = null
    var status: String? = null
    var status_label: String? = null
    var priority: String? = null
    // Starts as false rather than null because the reflective path passes it to a primitive
    // boolean parameter, which cannot take null. When the key is absent, its mask bit stays set
    // and the constructor uses its own default instead of this false.
    var is_urgent: Boolean? = false
    var due_date: String? = null
    var bucket: String? = null
    var client: String? = null
    var service: String? = null
    var description: String? = null
    var notes: String? = null
    var assigned_by: String? = null
    var assignees: List<String>? = null
    var created_at: String? = null
    var submitted_for_review_at: String? = null
    var approved_by: String? = null
    var approved_at: String? = null
    var rejection_reason: String? = null
    // All 32 bits start set. Bit n stands for constructor parameter n, and a cleared bit means
    // that value came from JSON. Bits 0 and 1 (task_id, title) are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites its variable, so the last occurrence wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Properties without defaults leave mask0 alone. A JSON null here fails at once, naming
        // the property.
        0 -> task_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task_id",
            "task_id", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          // 0xfffffffb has only bit 2 clear, marking parameter 2 (status) as supplied. Each later
          // branch clears the bit equal to its index.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          status_label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status_label",
              "status_label", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          priority = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
              "priority", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          is_urgent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_urgent",
              "is_urgent", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // An explicit JSON null still clears the bit, so a null in the payload overrides the
          // Kotlin default instead of falling back to it.
          due_date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          bucket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bucket", "bucket",
              reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          client = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          service = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          notes = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          assigned_by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          assignees = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assignees",
              "assignees", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          created_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          submitted_for_review_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          approved_by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          approved_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          rejection_reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xfff80003 is the mask with bits 2 through 18 all cleared, meaning every defaulted property
    // was present. Example: if only "notes" (index 11) is missing, bit 11 stays set, mask0 is
    // 0xfff80803, and the reflective branch runs so notes gets its default.
    if (mask0 == 0xfff80003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      return TaskDetailDto(
        task_id = task_id ?: throw Util.missingProperty("task_id", "task_id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        status = status!!,
        status_label = status_label!!,
        priority = priority!!,
        is_urgent = is_urgent!!,
        due_date = due_date,
        bucket = bucket!!,
        client = client,
        service = service,
        description = description,
        notes = notes,
        assigned_by = assigned_by,
        assignees = assignees!!,
        created_at = created_at,
        submitted_for_review_at = submitted_for_review_at,
        approved_by = approved_by,
        approved_at = approved_at,
        rejection_reason = rejection_reason,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (invokes kotlin defaults)
      val localConstructor: Constructor<TaskDetailDto> = this.constructorRef ?:
          TaskDetailDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The cache is written only after a successful lookup; if getDeclaredConstructor throws,
          // constructorRef stays null.
          this.constructorRef = it }
      // Arguments follow the 19 parameters in order, then mask0 so the synthetic constructor knows
      // which parameters to replace with defaults, then null for the marker parameter that only
      // sets its signature apart.
      return localConstructor.newInstance(
        task_id ?: throw Util.missingProperty("task_id", "task_id", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
        status,
        status_label,
        priority,
        is_urgent,
        due_date,
        bucket,
        client,
        service,
        description,
        notes,
        assigned_by,
        assignees,
        created_at,
        submitted_for_review_at,
        approved_by,
        approved_at,
        rejection_reason,
        mask0,
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * Writes all 19 keys in options order. Null nullable properties go through the writer's null
   * handling, so whether such a key appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: TaskDetailDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("task_id")
    stringAdapter.toJson(writer, value_.task_id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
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
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.name("assigned_by")
    nullableStringAdapter.toJson(writer, value_.assigned_by)
    writer.name("assignees")
    listOfStringAdapter.toJson(writer, value_.assignees)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.created_at)
    writer.name("submitted_for_review_at")
    nullableStringAdapter.toJson(writer, value_.submitted_for_review_at)
    writer.name("approved_by")
    nullableStringAdapter.toJson(writer, value_.approved_by)
    writer.name("approved_at")
    nullableStringAdapter.toJson(writer, value_.approved_at)
    writer.name("rejection_reason")
    nullableStringAdapter.toJson(writer, value_.rejection_reason)
    writer.endObject()
  }
}
