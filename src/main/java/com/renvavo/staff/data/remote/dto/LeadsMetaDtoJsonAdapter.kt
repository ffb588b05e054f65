/*
 * Converts LeadsMetaDto to and from a JSON object with Moshi, delegating each field to an adapter
 * obtained from the Moshi instance. fromJson uses a bitmask to record which of the five keys
 * appeared. If all five appeared, it calls the primary constructor; otherwise it calls the cached
 * default-arguments constructor, so missing keys take the class defaults. Only staff accepts JSON
 * null, and the other four fields throw on an explicit null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

public class LeadsMetaDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeadsMetaDto>() {
  /**
   * Index order here matches the when branches and mask bits: permissions is 0 and staff is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("permissions", "stages",
      "follow_up_types", "sources", "staff")

  private val leadPermsDtoAdapter: JsonAdapter<LeadPermsDto> =
      moshi.adapter(LeadPermsDto::class.java, emptySet(), "permissions")

  private val listOfStageDtoAdapter: JsonAdapter<List<StageDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StageDto::class.java), emptySet(),
      "stages")

  /**
   * Shared by follow_up_types and sources, which are both lists of strings.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "follow_up_types")

  /**
   * This is the nullable variant, because staff is the only field whose declared type allows null.
   */
  private val nullableListOfStaffDtoAdapter: JsonAdapter<List<StaffDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StaffDto::class.java), emptySet(),
      "staff")

  @Volatile
  private var constructorRef: Constructor<LeadsMetaDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LeadsMetaDto").append(')')
  }

  override fun fromJson(reader: JsonReader): LeadsMetaDto {
    var permissions: LeadPermsDto? = null
    var stages: List<StageDto>? = null
    var follow_up_types: List<String>? = null
    var sources: List<String>? = null
    var staff: List<StaffDto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is rejected here rather than replaced by the default; only an absent
          // key falls back to LeadPermsDto().
          permissions = leadPermsDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("permissions", "permissions", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          stages = listOfStageDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stages",
              "stages", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          follow_up_types = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("follow_up_types", "follow_up_types", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          sources = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sources", "sources", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          // An absent key and an explicit null both leave staff null, but only the explicit null
          // clears bit 4.
          staff = nullableListOfStaffDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five low bits cleared means every key was read and each non-null field got a non-null
    // value, so the casts hold.
    if (mask0 == 0xffffffe0.toInt()) {
      return LeadsMetaDto(
        permissions = permissions as LeadPermsDto,
        stages = stages as List<StageDto>,
        follow_up_types = follow_up_types as List<String>,
        sources = sources as List<String>,
        staff = staff,
      )
    }
    // The List parameters appear as the raw List class because generic types are erased in the JVM
    // signature; the trailing int and marker select the default-arguments constructor.
    val localConstructor: Constructor<LeadsMetaDto> = this.constructorRef ?:
        LeadsMetaDto::class.java.getDeclaredConstructor(LeadPermsDto::class.java,
        List::class.java, List::class.java, List::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    // For example, a body holding only stages leaves the mask at 0xfffffffd. As a result,
    // permissions becomes LeadPermsDto(), the string lists are empty and staff is null, and the
    // nulls passed in those slots are ignored.
    return localConstructor.newInstance(
      permissions,
      stages,
      follow_up_types,
      sources,
      staff,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: LeadsMetaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five names are always written in this order, and staff is handed to its adapter even
    // when it is null.
    writer.beginObject()
    writer.name("permissions")
    leadPermsDtoAdapter.toJson(writer, value_.permissions)
    writer.name("stages")
    listOfStageDtoAdapter.toJson(writer, value_.stages)
    writer.name("follow_up_types")
    listOfStringAdapter.toJson(writer, value_.follow_up_types)
    writer.name("sources")
    listOfStringAdapter.toJson(writer, value_.sources)
    writer.name("staff")
    nullableListOfStaffDtoAdapter.toJson(writer, value_.staff)
    writer.endObject()
  }
}
