/*
 * Converts LeadUpdateRequest to and from a JSON object with Moshi. fromJson reads known keys into
 * locals and uses a bitmask to record which keys appeared. If all seven appeared, it calls the
 * primary constructor. Otherwise it calls Kotlin's default-arguments constructor, which is found
 * by reflection and cached, so absent fields take their declared defaults. Unknown keys are
 * skipped on read.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

public class LeadUpdateRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeadUpdateRequest>() {
  /**
   * Key order fixes the index that selectName returns, and the when branches and mask bits below
   * rely on that index; a key not listed here yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "phone", "email", "city",
      "company", "stage", "stage_change_note")

  /**
   * One nullable String adapter serves all seven fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Set lazily the first time a partial object is built; volatile so other threads see the cached
   * constructor, and a race only looks it up twice.
   */
  @Volatile
  private var constructorRef: Constructor<LeadUpdateRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LeadUpdateRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): LeadUpdateRequest {
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var city: String? = null
    var company: String? = null
    var stage: String? = null
    var stage_change_note: String? = null
    // All bits start set, and each key read clears its own bit (name is bit 0, stage_change_note
    // is bit 6), even when its value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          company = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          stage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          stage_change_note = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are discarded, so extra fields do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this only when bits 0-6 are all cleared, meaning every key appeared; JSON
    // holding only stage leaves 0xffffffdf, so the reflective path runs instead.
    if (mask0 == 0xffffff80.toInt()) {
      return LeadUpdateRequest(
        name = name,
        phone = phone,
        email = email,
        city = city,
        company = company,
        stage = stage,
        stage_change_note = stage_change_note,
      )
    }
    // The signature is seven Strings plus the int mask and the marker type; a set mask bit tells
    // the constructor to use that parameter's default, here null.
    val localConstructor: Constructor<LeadUpdateRequest> = this.constructorRef ?:
        LeadUpdateRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      name,
      phone,
      email,
      city,
      company,
      stage,
      stage_change_note,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: LeadUpdateRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is handed to the writer in a fixed order, whether null or not.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("stage")
    nullableStringAdapter.toJson(writer, value_.stage)
    writer.name("stage_change_note")
    nullableStringAdapter.toJson(writer, value_.stage_change_note)
    writer.endObject()
  }
}
