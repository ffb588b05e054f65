/*
 * Converts ExistingLeadDto to and from JSON with a key bitmask, where the four keys map to bits 0
 * to 3. If all four are present, fromJson builds the object directly; if any is absent, it goes
 * through the cached default-argument constructor. can_open must be a boolean when present.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ExistingLeadDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExistingLeadDto>() {
  /**
   * The order sets both selectName's index and the bit cleared for each key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lead_id", "name",
      "assigned_to_name", "can_open")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "lead_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "can_open")

  @Volatile
  private var constructorRef: Constructor<ExistingLeadDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ExistingLeadDto").append(')') }

  override fun fromJson(reader: JsonReader): ExistingLeadDto {
    var leadId: String? = null
    var name: String? = null
    var assignedToName: String? = null
    // This starts as false only to hold a value; when can_open is absent its bit stays set and the
    // constructor substitutes the declared default.
    var canOpen: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // lead_id
          leadId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // assigned_to_name
          assignedToName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // can_open
          canOpen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("can_open",
              "can_open", reader)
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
    // 0xfffffff0 has exactly the four low bits cleared, so every key was read and canOpen holds a
    // parsed value, which makes the !! below hold.
    return if (mask0 == 0xfffffff0.toInt()) {
      ExistingLeadDto(
        lead_id = leadId,
        name = name,
        assigned_to_name = assignedToName,
        can_open = canOpen!!
      )
    } else {
      // For example, {"lead_id":"a","can_open":true} leaves mask0 at 0xfffffff6, so bits 1 and 2
      // request the defaults for name and assigned_to_name.
      val localConstructor: Constructor<ExistingLeadDto> = this.constructorRef ?:
          ExistingLeadDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          leadId,
          name,
          assignedToName,
          canOpen,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ExistingLeadDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lead_id")
    nullableStringAdapter.toJson(writer, value.lead_id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("assigned_to_name")
    nullableStringAdapter.toJson(writer, value.assigned_to_name)
    writer.name("can_open")
    booleanAdapter.toJson(writer, value.can_open)
    writer.endObject()
  }
}
