/*
 * Converts FollowupHistoryDto to and from a JSON object with six string keys, using a non-null and
 * a nullable string adapter taken from the given Moshi. fromJson gathers values into locals and
 * tracks in a bit mask which of type, text, due, by and at appeared. If all five appeared it calls
 * the constructor directly; otherwise it passes the mask to a reflectively found constructor,
 * cached across calls, that fills in the absent ones. toJson writes all six keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FollowupHistoryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FollowupHistoryDto>() {
  /**
   * selectName returns the index of a name in this list, so the order here must match the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "text", "due", "by",
      "at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<FollowupHistoryDto>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("FollowupHistoryDto").append(')') }

  override fun fromJson(reader: JsonReader): FollowupHistoryDto {
    var id: String? = null
    var type: String? = null
    var text: String? = null
    var due: String? = null
    var by: String? = null
    var at: String? = null
    // Starts with every bit set. Bits 1 to 5 (values 2 to 32) are cleared as type, text, due, by
    // and at are read, and id has no bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null id throws here, and a missing id throws after the loop on either path.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          // An explicit JSON null still clears the bit, so the result gets null rather than the
          // value a missing key would get.
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          due = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          by = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bits 2, 4, 8, 16 and 32 cleared equals 0xffffffc1. For {"id":"a","text":"t"} only
    // bit 4 is cleared, which gives 0xfffffffb, so the reflective path below runs.
    if (mask0 == 0xffffffc1.toInt()) {
      // All parameters with defaults are set, we can call the constructor directly.
      return FollowupHistoryDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type,
        text = text ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
        due = due,
        by = by,
        at = at
      )
    }
    // This constructor takes the six values, the mask and a marker argument. The first call that
    // needs it looks it up and stores it in constructorRef for later calls.
    val localConstructor: Constructor<FollowupHistoryDto> = this.constructorRef ?:
        FollowupHistoryDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        type,
        text,
        due,
        by,
        at,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FollowupHistoryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("due")
    nullableStringAdapter.toJson(writer, value_.due)
    writer.name("by")
    nullableStringAdapter.toJson(writer, value_.`by`)
    writer.name("at")
    nullableStringAdapter.toJson(writer, value_.at)
    writer.endObject()
  }
}
