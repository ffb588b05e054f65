/*
 * Reads and writes a FollowUpRequest as a JSON object whose four entries are all nullable strings.
 * fromJson clears one mask bit for each known name it reads, including names whose value is null.
 * When all four were seen the constructor is called directly; otherwise the cached reflective
 * defaults constructor fills the missing ones. Because every default is null, an absent name and
 * an explicit null produce the same field value. toJson always writes all four names.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FollowUpRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FollowUpRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("date", "type", "notes", "action")

  /**
   * A single nullable adapter is used for all four fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  @Volatile
  private var constructorRef: Constructor<FollowUpRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FollowUpRequest").append(')') }

  public override fun fromJson(reader: JsonReader): FollowUpRequest? {
    var date: String? = null
    var type: String? = null
    var notes: String? = null
    var action: String? = null
    // Bits 0 to 3 track date, type, notes and action. For {"date":"d"} the mask ends at 0xfffffffe
    // and takes the reflective path; with all four present it is 0xfffffff0.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          notes = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          action = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only exact equality takes the direct path; any bit still set means some name was absent.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      FollowUpRequest(
        date = date,
        type = type,
        notes = notes,
        action = action
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so missing parameters get their
      // default values.
      val localConstructor: Constructor<FollowUpRequest> = this.constructorRef ?:
          FollowUpRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which arguments to replace, and null fills the
      // marker parameter.
      localConstructor.newInstance(
          date,
          type,
          notes,
          action,
          mask0,
          null
      )
    }
  }

  /**
   * Null fields are still handed to the writer under their names rather than left out here.
   */
  public override fun toJson(writer: JsonWriter, value_: FollowUpRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.name("action")
    nullableStringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
