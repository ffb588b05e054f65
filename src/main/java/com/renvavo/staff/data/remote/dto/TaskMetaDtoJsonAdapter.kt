/*
 * Converts between a JSON object and TaskMetaDto. fromJson reads the five keys in any order, skips
 * unknown ones, and marks the present ones in a bit mask. If all five are present, it calls the
 * constructor directly. Otherwise it uses Kotlin's defaults constructor through reflection, cached
 * in constructorRef. toJson writes all five keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskMetaDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskMetaDto>() {
  /**
   * selectName returns 0 to 4 in this order, matching the when branches, the constructor parameter
   * positions, and mask bits 1 shl 0 through 1 shl 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("permissions", "priorities",
      "clients", "services", "staff")

  private val taskPermsDtoAdapter: JsonAdapter<TaskPermsDto> =
      moshi.adapter(TaskPermsDto::class.java, emptySet(), "permissions")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "priorities")

  private val listOfClientDtoAdapter: JsonAdapter<List<ClientDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClientDto::class.java), emptySet(),
      "clients")

  private val listOfServiceDtoAdapter: JsonAdapter<List<ServiceDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServiceDto::class.java),
      emptySet(), "services")

  /**
   * A nullable list adapter, so "staff": null is accepted and kept as null.
   */
  private val nullableListOfStaffDtoAdapter: JsonAdapter<List<StaffDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StaffDto::class.java), emptySet(),
      "staff")

  @Volatile
  private var constructorRef: Constructor<TaskMetaDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("TaskMetaDto").append(')') }

  override fun fromJson(reader: JsonReader): TaskMetaDto {
    var permissions: TaskPermsDto? = null
    var priorities: List<String>? = null
    var clients: List<ClientDto>? = null
    var services: List<ServiceDto>? = null
    var staff: List<StaffDto>? = null
    // Bit n stays set until key n is read. A set bit makes the defaults constructor use the
    // declared default, such as emptyList() for clients.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // permissions and the three lists reject a JSON null even though they have defaults;
          // only a missing key falls back to the default.
          permissions = taskPermsDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("permissions", "permissions", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          priorities = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("priorities", "priorities", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          clients = listOfClientDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("clients", "clients", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          services = listOfServiceDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("services", "services", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          staff = nullableListOfStaffDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffffe0 means bits 0 to 4 are all cleared. With no staff key, bit 0x10 stays set, mask0
    // is 0xfffffff0, and the reflective branch gives staff its default of null.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TaskMetaDto(
        permissions = permissions!!,
        priorities = priorities!!,
        clients = clients!!,
        services = services!!,
        staff = staff
      )
    } else {
      // The signature is the five parameter types, then an Int mask, then a marker parameter; the
      // four lists use the raw List class.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef
          ?: TaskMetaDto::class.java.getDeclaredConstructor(TaskPermsDto::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // Locals left null for absent keys are passed unchanged and replaced by defaults where their
      // mask bit is set; the last null fills the marker.
      return localConstructor.newInstance(
        permissions,
        priorities,
        clients,
        services,
        staff,
        mask0,
        null
      )
    }
  }

  /**
   * Rejects a null value, then writes all five keys; a null staff is written or dropped according
   * to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: TaskMetaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("permissions")
    taskPermsDtoAdapter.toJson(writer, value_.permissions)
    writer.name("priorities")
    listOfStringAdapter.toJson(writer, value_.priorities)
    writer.name("clients")
    listOfClientDtoAdapter.toJson(writer, value_.clients)
    writer.name("services")
    listOfServiceDtoAdapter.toJson(writer, value_.services)
    writer.name("staff")
    nullableListOfStaffDtoAdapter.toJson(writer, value_.staff)
    writer.endObject()
  }
}
