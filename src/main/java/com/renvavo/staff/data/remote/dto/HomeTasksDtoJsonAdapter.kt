/*
 * Reads and writes HomeTasksDto as a JSON object with keys open, overdue and today, passing each
 * integer through one Int adapter from Moshi. fromJson skips unknown keys, rejects explicit nulls
 * and clears one mask bit for each field it reads. If all three were read, it calls the normal
 * constructor. Otherwise it calls the defaults-aware constructor, looked up by reflection once and
 * cached, so absent fields get their zero defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class HomeTasksDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HomeTasksDto>() {
  /**
   * Key order fixes the indexes that selectName returns, which the when branches below match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("open", "overdue", "today")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "open")

  @Volatile
  private var constructorRef: Constructor<HomeTasksDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HomeTasksDto").append(')') }

  override fun fromJson(reader: JsonReader): HomeTasksDto? {
    var open: Int? = 0
    var overdue: Int? = 0
    var today: Int? = 0
    // All bits start set; bits 0, 1 and 2 are cleared when open, overdue and today are read, and a
    // repeated key just overwrites the earlier value.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          open = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("open_", "open",
              reader)
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          overdue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overdue", "overdue",
              reader)
          _mask0 = _mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          today = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("today", "today",
              reader)
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // True only if all three keys appeared; with only open and today present the mask is
    // 0xfffffffa, so the defaults path runs instead.
    if (_mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return HomeTasksDto(
        open = open!!,
        overdue = overdue!!,
        today = today!!
      )
    }
    val localConstructor: Constructor<HomeTasksDto> = this.constructorRef ?:
        HomeTasksDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set mask bits make the constructor ignore the passed zeros and use the declared defaults;
    // the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        open,
        overdue,
        today,
        _mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: HomeTasksDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("open")
    intAdapter.toJson(writer, value_.open)
    writer.name("overdue")
    intAdapter.toJson(writer, value_.overdue)
    writer.name("today")
    intAdapter.toJson(writer, value_.today)
    writer.endObject()
  }
}
