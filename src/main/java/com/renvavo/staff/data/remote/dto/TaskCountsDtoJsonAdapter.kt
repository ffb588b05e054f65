/*
 * Converts TaskCountsDto to and from a JSON object of six integer counts with Moshi. fromJson
 * records in a bitmask which counts were present. It then builds the object directly when all six
 * were seen, or through a cached reflective defaults constructor otherwise. toJson writes all six
 * in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskCountsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskCountsDto>() {
  /**
   * The order of these names fixes the indexes that selectName returns, and the branches 0 to 5 in
   * fromJson depend on that order.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("all", "open", "overdue", "today", "review", "completed")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "all")

  /**
   * Filled the first time a partial object is read; if two threads race, the constructor is at
   * worst looked up twice.
   */
  @Volatile
  private var constructorRef: Constructor<TaskCountsDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TaskCountsDto").append(')') }

  override fun fromJson(reader: JsonReader): TaskCountsDto {
    // Zero is only a placeholder: a field absent from the JSON gets the constructor default
    // through the mask instead.
    var all: Int? = 0
    var open: Int? = 0
    var overdue: Int? = 0
    var today: Int? = 0
    var review: Int? = 0
    var completed: Int? = 0
    // Starts with every bit set; reading a field clears its own bit, so the low six bits left set
    // mark fields still missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          all = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("all", "all", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          open = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("open_", "open", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          overdue = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("overdue", "overdue", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          today = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("today", "today", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          review = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("review", "review", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          completed = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("completed", "completed", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All six properties were present in the JSON
    if (mask0 == -64) {
      // Taken only when the mask is -64, which has exactly the low six bits cleared. Reading just
      // all and open gives -4, which goes to the else branch.
      return TaskCountsDto(
        all = all!!,
        open = open!!,
        overdue = overdue!!,
        today = today!!,
        review = review!!,
        completed = completed!!,
      )
    } else {
      val localConstructor: Constructor<TaskCountsDto> = this.constructorRef ?:
          TaskCountsDto::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          Int::class.java, Int::class.java, Int::class.java, Int::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in the mask tell the constructor which arguments to replace with defaults; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(all, open, overdue, today, review, completed, mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: TaskCountsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("all")
    intAdapter.toJson(writer, value_.all)
    writer.name("open")
    intAdapter.toJson(writer, value_.open)
    writer.name("overdue")
    intAdapter.toJson(writer, value_.overdue)
    writer.name("today")
    intAdapter.toJson(writer, value_.today)
    writer.name("review")
    intAdapter.toJson(writer, value_.review)
    writer.name("completed")
    intAdapter.toJson(writer, value_.completed)
    writer.endObject()
  }
}
