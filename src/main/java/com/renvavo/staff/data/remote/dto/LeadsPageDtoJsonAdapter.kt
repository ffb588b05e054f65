/*
 * Converts the JSON form of a leads page into a LeadsPageDto and back, one property at a time,
 * passing each value to a per-type adapter taken from the Moshi instance at construction. Reading
 * walks the object's names and records in a bit mask which of the eight properties appeared. It
 * then builds the result with the plain constructor when all of them were present, or with the
 * reflective default-aware constructor otherwise. That constructor is looked up once and cached in
 * a shared field, and writing emits all eight names in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LeadsPageDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeadsPageDto>() {
  /**
   * Holds the cached reflective constructor; it is volatile so a lookup stored by one thread is
   * visible to others, and if two threads race on first use each simply looks it up and stores it.
   */
  @Volatile
  private var constructorRef: Constructor<LeadsPageDto>? = null

  /**
   * Each name's position here is the index selectName returns, so the numbered branches in
   * fromJson must keep the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items", "total", "page", "pages",
      "counts", "permissions", "scope", "assignees")

  private val listOfLeadItemDtoAdapter: JsonAdapter<List<LeadItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LeadItemDto::class.java),
      emptySet(), "items")

  /**
   * The three int properties total, page and pages all share this one primitive int adapter.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "total")

  private val leadCountsDtoAdapter: JsonAdapter<LeadCountsDto> =
      moshi.adapter(LeadCountsDto::class.java, emptySet(), "counts")

  private val leadPermsDtoAdapter: JsonAdapter<LeadPermsDto> =
      moshi.adapter(LeadPermsDto::class.java, emptySet(), "permissions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "scope")

  /**
   * This is the only property adapter whose null result is kept, matching the nullable assignees
   * property.
   */
  private val nullableListOfAssigneeDtoAdapter: JsonAdapter<List<AssigneeDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AssigneeDto::class.java),
      emptySet(), "assignees")

  /**
   * The capacity of 34 equals the length of the text built here.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LeadsPageDto").append(')') }

  override fun fromJson(reader: JsonReader): LeadsPageDto {
    var items: List<LeadItemDto>? = null
    var total: Int? = 0
    var page: Int? = 0
    var pages: Int? = 0
    var counts: LeadCountsDto? = null
    var permissions: LeadPermsDto? = null
    var scope: String? = null
    var assignees: List<AssigneeDto>? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-nullable property is rejected with an exception here instead of
          // falling back to the property's default.
          items = listOfLeadItemDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("items", "items", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          pages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages", "pages",
              reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          counts = leadCountsDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("counts", "counts", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          permissions = leadPermsDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("permissions", "permissions", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          scope = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scope", "scope",
              reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          // An explicit JSON null is accepted, and the property still counts as present, so its
          // bit is cleared below.
          assignees = nullableListOfAssigneeDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all eight low bits from all-ones leaves 0xFFFFFF00, which is -256. For example, if
    // only scope is absent, bit 0x40 stays set and the mask is -192, so this test fails and the
    // reflective path below runs.
    if (mask0 == -256) {
      // All properties were present, so no defaults are needed.
      @Suppress("UNCHECKED_CAST")
      return LeadsPageDto(
          items = items as List<LeadItemDto>,
          total = total as Int,
          page = page as Int,
          pages = pages as Int,
          counts = counts as LeadCountsDto,
          permissions = permissions as LeadPermsDto,
          scope = scope as String,
          assignees = assignees,
      )
    }
    // Missing properties take their defaults through the synthetic constructor.
    val localConstructor: Constructor<LeadsPageDto> = this.constructorRef
        ?: LeadsPageDto::class.java.getDeclaredConstructor(List::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, LeadCountsDto::class.java, LeadPermsDto::class.java,
            String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask is passed after the eight values, and each bit still set makes the constructor use
    // that property's declared default. For example, a missing page becomes 1 and a missing items
    // becomes an empty list, while the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        items,
        total,
        page,
        pages,
        counts,
        permissions,
        scope,
        assignees,
        mask0,
        null,
    )
  }

  override fun toJson(writer: JsonWriter, value: LeadsPageDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in declaration order no matter what order they were read in, and assignees
    // is written even when it is null.
    writer.beginObject()
    writer.name("items")
    listOfLeadItemDtoAdapter.toJson(writer, value.items)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.name("page")
    intAdapter.toJson(writer, value.page)
    writer.name("pages")
    intAdapter.toJson(writer, value.pages)
    writer.name("counts")
    leadCountsDtoAdapter.toJson(writer, value.counts)
    writer.name("permissions")
    leadPermsDtoAdapter.toJson(writer, value.permissions)
    writer.name("scope")
    stringAdapter.toJson(writer, value.scope)
    writer.name("assignees")
    nullableListOfAssigneeDtoAdapter.toJson(writer, value.assignees)
    writer.endObject()
  }
}
