/*
 * Converts BusinessDto to and from JSON with Moshi, reading business_id and name through a
 * non-null String adapter and logo through a nullable one. fromJson records in a bit mask which
 * defaulted fields arrived. If both arrived it calls the primary constructor; otherwise it uses
 * the Kotlin default-argument constructor, which it finds by reflection once and caches. toJson
 * writes all three keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BusinessDtoJsonAdapter(moshi: Moshi) : JsonAdapter<BusinessDto>() {
  /**
   * selectName returns the index of a matching key here (0, 1 or 2), or -1 for any other key, and
   * the when branches rely on that.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("business_id", "name", "logo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "business_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "logo")

  @Volatile
  private var constructorRef: Constructor<BusinessDto>? = null

  /**
   * Capacity 33 is the exact length of GeneratedJsonAdapter(BusinessDto): 21 + 11 + 1 characters.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("BusinessDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): BusinessDto {
    var business_id: String? = null
    var name: String? = null
    var logo: String? = null
    // All bits start set; bit 1 is cleared when name is read and bit 2 when logo is read, so a bit
    // still set means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> business_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("business_id",
            "business_id", reader)
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          // An explicit JSON null is accepted here and still counts as present.
          logo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both name and logo were present, no defaults
    // are needed, and name is non-null.
    if (mask0 == 0xfffffff9.toInt()) {
      return BusinessDto(
        business_id = business_id ?: throw Util.missingProperty("business_id", "business_id",
            reader),
        name = name!!,
        logo = logo
      )
    }
    // Example: input with only business_id and name leaves mask0 at 0xfffffffd, and bit 2 still
    // set makes the default constructor supply null for logo.
    val localConstructor: Constructor<BusinessDto> = this.constructorRef ?:
        BusinessDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter slot.
    return localConstructor.newInstance(
      business_id ?: throw Util.missingProperty("business_id", "business_id", reader),
      name,
      logo,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BusinessDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("business_id")
    stringAdapter.toJson(writer, value_.business_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("logo")
    // logo is written even when null; whether a null value appears in the output depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.logo)
    writer.endObject()
  }
}
