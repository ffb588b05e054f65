/*
 * Reads and writes LeadCountsDto as a JSON object with seven integer keys, all handled by one Int
 * adapter from Moshi. Reading skips unknown keys, fails on explicit nulls and clears one bit of a
 * mask for each key found. A full set of keys uses the ordinary constructor. Any gap sends the
 * values and mask to a reflective defaults constructor, cached after the first lookup, which puts
 * zero in the missing fields. Writing always emits all seven keys in a fixed order.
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
public class LeadCountsDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LeadCountsDto>() {
  /**
   * Positions 0 to 6 here are the indexes the when branches below switch on, so reordering one
   * requires reordering the other.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("all", "overdue", "today",
      "upcoming", "none", "new", "opened")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "all")

  @Volatile
  private var constructorRef: Constructor<LeadCountsDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LeadCountsDto").append(')') }

  override fun fromJson(reader: JsonReader): LeadCountsDto? {
    // These zeros only fill slots; for a key that never appears, the constructor path ignores them
    // in favour of the declared default.
    var all: Int? = 0
    var overdue: Int? = 0
    var today: Int? = 0
    var upcoming: Int? = 0
    var none: Int? = 0
    var new: Int? = 0
    var opened: Int? = 0
    // Bit n is cleared when the key at options index n is read, from bit 0 for all up to bit 6 for
    // opened.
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
          all = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("all", "all", reader)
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
        3 -> {
          upcoming = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upcoming", "upcoming",
              reader)
          _mask0 = _mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          none = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("none", "none", reader)
          _mask0 = _mask0 and 0xffffffef.toInt()
        }
        5 -> {
          new = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("new", "new", reader)
          _mask0 = _mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          opened = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opened", "opened",
              reader)
          _mask0 = _mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // Equals 0xffffff80 only when bits 0 to 6 are all cleared; if just new is missing, bit 5 stays
    // set, giving 0xffffffa0, so control falls through.
    if (_mask0 == 0xffffff80.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return LeadCountsDto(
        all = all!!,
        overdue = overdue!!,
        today = today!!,
        upcoming = upcoming!!,
        none = none!!,
        new = new!!,
        opened = opened!!
      )
    }
    // The parameter list is seven ints, the mask int and the marker; concurrent first calls may
    // each do the lookup, and the volatile field makes the stored result visible to other threads.
    val localConstructor: Constructor<LeadCountsDto> = this.constructorRef ?:
        LeadCountsDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing null is passed for the marker parameter.
    return localConstructor.newInstance(
        all,
        overdue,
        today,
        upcoming,
        none,
        new,
        opened,
        _mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: LeadCountsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("all")
    intAdapter.toJson(writer, value_.all)
    writer.name("overdue")
    intAdapter.toJson(writer, value_.overdue)
    writer.name("today")
    intAdapter.toJson(writer, value_.today)
    writer.name("upcoming")
    intAdapter.toJson(writer, value_.upcoming)
    writer.name("none")
    intAdapter.toJson(writer, value_.none)
    writer.name("new")
    intAdapter.toJson(writer, value_.new)
    writer.name("opened")
    intAdapter.toJson(writer, value_.opened)
    writer.endObject()
  }
}
