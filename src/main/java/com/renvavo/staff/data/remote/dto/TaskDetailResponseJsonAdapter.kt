/*
 * Converts TaskDetailResponse to and from JSON with Moshi, passing each of its five fields to a
 * nested adapter taken from the Moshi instance at construction. Reading walks the object once and
 * records in a bit mask which defaulted fields appeared. It then calls the constructor directly,
 * or, if any were absent, a reflected defaults constructor that is cached after the first lookup.
 * Writing emits all five keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskDetailResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<TaskDetailResponse>() {
  /**
   * selectName returns the position of a matched name in this list, so this order must match cases
   * 0 to 4 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("task", "comments", "activity",
      "permissions", "can_complete")

  private val taskDetailDtoAdapter: JsonAdapter<TaskDetailDto> =
      moshi.adapter(TaskDetailDto::class.java, emptySet(), "task")

  private val listOfTaskCommentDtoAdapter: JsonAdapter<List<TaskCommentDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TaskCommentDto::class.java),
      emptySet(), "comments")

  private val listOfTaskActivityDtoAdapter: JsonAdapter<List<TaskActivityDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TaskActivityDto::class.java),
      emptySet(), "activity")

  private val taskPermsDtoAdapter: JsonAdapter<TaskPermsDto> =
      moshi.adapter(TaskPermsDto::class.java, emptySet(), "permissions")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "can_complete")

  /**
   * Holds the defaults constructor after the first reflective lookup so later reads skip
   * getDeclaredConstructor; volatile makes the stored reference visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<TaskDetailResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TaskDetailResponse").append(')') }

  override fun fromJson(reader: JsonReader): TaskDetailResponse {
    var task: TaskDetailDto? = null
    var comments: List<TaskCommentDto>? = null
    var activity: List<TaskActivityDto>? = null
    var permissions: TaskPermsDto? = null
    var can_complete: Boolean? = false
    // A set bit n means constructor parameter n was not read. Task is bit 0 and is never cleared,
    // since it has no default; comments, activity, permissions and can_complete clear bits 1 to 4.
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
          // An explicit JSON null is rejected for every field, including those with defaults; only
          // an absent key falls back to a default.
          task = taskDetailDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("task", "task", reader)
        }
        1 -> {
          comments = listOfTaskCommentDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("comments", "comments", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          activity = listOfTaskActivityDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("activity", "activity", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          permissions = taskPermsDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("permissions", "permissions", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          can_complete = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("can_complete", "can_complete", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is the starting mask with bits 1 to 4 cleared, meaning all four defaulted fields
    // were present. For example, a body with only task and comments leaves 0xfffffffd, so the else
    // branch runs and activity, permissions and can_complete take their defaults.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TaskDetailResponse(
        task = task ?: throw Util.missingProperty("task", "task", reader),
        comments = comments as List<TaskCommentDto>,
        activity = activity as List<TaskActivityDto>,
        permissions = permissions as TaskPermsDto,
        can_complete = can_complete!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<TaskDetailResponse> = this.constructorRef ?:
          TaskDetailResponse::class.java.getDeclaredConstructor(TaskDetailDto::class.java,
          List::class.java, List::class.java, TaskPermsDto::class.java, Boolean::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask tells the synthetic constructor which parameters to replace with their declared
      // defaults; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
        task ?: throw Util.missingProperty("task", "task", reader),
        comments,
        activity,
        permissions,
        can_complete,
        mask0,
        null
      )
    }
  }

  /**
   * Writes every key, including those holding default values, in the same order as options.
   */
  override fun toJson(writer: JsonWriter, value_: TaskDetailResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("task")
    taskDetailDtoAdapter.toJson(writer, value_.task)
    writer.name("comments")
    listOfTaskCommentDtoAdapter.toJson(writer, value_.comments)
    writer.name("activity")
    listOfTaskActivityDtoAdapter.toJson(writer, value_.activity)
    writer.name("permissions")
    taskPermsDtoAdapter.toJson(writer, value_.permissions)
    writer.name("can_complete")
    booleanAdapter.toJson(writer, value_.can_complete)
    writer.endObject()
  }
}
