/*
 * Converts an update-profile request to and from a JSON object with optional "name" and "phone"
 * strings. Reading makes one pass over the object, stores each known value and clears that key's
 * bit in a mask. It then picks a constructor: the direct one when both keys appeared, otherwise a
 * cached, reflectively found defaults constructor that fills the absent fields. Writing emits both
 * fields in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
  /**
   * The key order here fixes the indexes that selectName returns: 0 for name and 1 for phone.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "phone")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * This holds the constructor after the first reflective lookup, so later reads skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateProfileRequest>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateProfileRequest? {
    var name: String? = null
    var phone: String? = null
    // Every bit starts set. A cleared bit marks a parameter read from JSON, and a set bit tells
    // the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when bits 0 and 1 are both cleared: 0xffffffff with those two bits off is
    // 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      return UpdateProfileRequest(
        name = name,
        phone = phone
      )
    } else {
      val localConstructor: Constructor<UpdateProfileRequest> = this.constructorRef ?:
          UpdateProfileRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          name,
          phone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UpdateProfileRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.endObject()
  }
}
