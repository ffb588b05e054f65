/*
 * Converts SyncResponse to and from JSON with Moshi. fromJson matches each known key by its index
 * in options, decodes it with the matching delegate adapter and clears that key's bit in mask0,
 * while unknown keys are skipped. When all eight bits are cleared it calls the constructor
 * directly. Otherwise it uses the Kotlin defaults constructor, looked up once by reflection and
 * cached in constructorRef, and passes it the mask so absent fields take their declared defaults.
 * toJson writes each field under its JSON name in declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SyncResponse>() {
  /**
   * selectName returns positions in this list, so the order must match the when branches in
   * fromJson and the bit each branch clears: index n clears bit 1 shl n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("acked",
      "inserted",
      "duplicates",
      "rejected",
      "stop_tracking",
      "stop_reason",
      "active_attendance_id",
      "config")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "acked")

  /**
   * Shared by both inserted and duplicates, since both are plain Int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "inserted")

  private val listOfRejectedDtoAdapter: JsonAdapter<List<RejectedDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RejectedDto::class.java),
      emptySet(), "rejected")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "stop_tracking")

  /**
   * Shared by stop_reason and active_attendance_id, which are both nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "stop_reason")

  private val nullableSyncConfigDtoAdapter: JsonAdapter<SyncConfigDto?> =
      moshi.adapter(SyncConfigDto::class.java, emptySet(), "config")

  @Volatile
  private var constructorRef: Constructor<SyncResponse>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SyncResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): SyncResponse {
    var acked: List<String>? = null
    var inserted: Int? = 0
    var duplicates: Int? = 0
    var rejected: List<RejectedDto>? = null
    var stop_tracking: Boolean? = false
    var stop_reason: String? = null
    var active_attendance_id: String? = null
    var config: SyncConfigDto? = null
    // All bits start set, and a set bit means the parameter at that position was not seen in the
    // JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-null field throws instead of falling back to the
          // default; only an absent key gets the default.
          acked = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acked",
              "acked", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          inserted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inserted",
              "inserted", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          duplicates = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duplicates",
              "duplicates", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          rejected = listOfRejectedDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rejected", "rejected", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          stop_tracking = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stop_tracking", "stop_tracking", reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          // For the nullable fields a JSON null is accepted and still clears the bit, so the value
          // passed is an explicit null.
          stop_reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          active_attendance_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          config = nullableSyncConfigDtoAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The low eight bits are all clear only when every key appeared. For example, a body with just
    // acked and inserted leaves mask0 = -1 and not 1 and not 2 = 0xfffffffc, so it takes the
    // reflective branch.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SyncResponse(
          acked = acked!!,
          inserted = inserted!!,
          duplicates = duplicates!!,
          rejected = rejected!!,
          stop_tracking = stop_tracking!!,
          stop_reason = stop_reason,
          active_attendance_id = active_attendance_id,
          config = config
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SyncResponse> = this.constructorRef ?:
          SyncResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, SyncConfigDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the synthetic constructor which arguments to replace with
      // defaults, so the null or zero placeholders in unseen slots are ignored; the final null
      // fills the marker parameter.
      return localConstructor.newInstance(
          acked,
          inserted,
          duplicates,
          rejected,
          stop_tracking,
          stop_reason,
          active_attendance_id,
          config,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SyncResponse?) {
    // This adapter rejects null; a caller that needs to write null wraps it with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("acked")
    listOfStringAdapter.toJson(writer, value.acked)
    writer.name("inserted")
    intAdapter.toJson(writer, value.inserted)
    writer.name("duplicates")
    intAdapter.toJson(writer, value.duplicates)
    writer.name("rejected")
    listOfRejectedDtoAdapter.toJson(writer, value.rejected)
    writer.name("stop_tracking")
    booleanAdapter.toJson(writer, value.stop_tracking)
    writer.name("stop_reason")
    nullableStringAdapter.toJson(writer, value.stop_reason)
    writer.name("active_attendance_id")
    nullableStringAdapter.toJson(writer, value.active_attendance_id)
    writer.name("config")
    nullableSyncConfigDtoAdapter.toJson(writer, value.config)
    writer.endObject()
  }
}
