/*
 * Converts PunchOutResponse to and from JSON through Moshi, with one delegate adapter per field
 * shared by reading and writing. fromJson walks the object once and skips names outside the
 * options table. It tracks which optional members appeared in a bit mask. That mask decides
 * whether the plain constructor is enough or the default-argument constructor must fill gaps.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PunchOutResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PunchOutResponse>() {
  /**
   * selectName returns the index of the matched name in this list, and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "today", "summary")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val todayDtoAdapter: JsonAdapter<TodayDto> = moshi.adapter(TodayDto::class.java,
      emptySet(), "today")

  private val nullablePunchSummaryDtoAdapter: JsonAdapter<PunchSummaryDto?> =
      moshi.adapter(PunchSummaryDto::class.java, emptySet(), "summary")

  /**
   * Set lazily on the first partial read; Volatile publishes the cached constructor to other
   * threads.
   */
  @Volatile
  private var constructorRef: Constructor<PunchOutResponse>? = null

  /**
   * 38 is the exact length: 21 prefix characters, 16 for the class name, 1 parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PunchOutResponse").append(')') 
  }

  override fun fromJson(reader: JsonReader): PunchOutResponse {
    var message: String? = null
    var today: TodayDto? = null
    var summary: PunchSummaryDto? = null
    // Starts as all ones; bit 0 stands for message and bit 2 for summary, and each is cleared once
    // its member is read, even when its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        //message: kotlin.String?
        0 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        //today: com.renvavo.staff.data.remote.dto.TodayDto
        1 -> today = todayDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("today", "today", reader)
        //summary: com.renvavo.staff.data.remote.dto.PunchSummaryDto?
        2 -> {
          summary = nullablePunchSummaryDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped along with the name, or the next hasNext would see the
          // unknown member's value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 0 and 2 were both cleared, meaning message and summary were both
    // present.
    if (mask0 == 0xfffffffa.toInt()) {
      return PunchOutResponse(
        message = message,
        today = today ?: throw Util.missingProperty("today", "today", reader),
        summary = summary
      )
    }
    // Example: if summary is absent, mask0 is 0xfffffffe, so bit 2 stays set and summary takes its
    // null default.
    val localConstructor: Constructor<PunchOutResponse> = this.constructorRef ?:
        PunchOutResponse::class.java.getDeclaredConstructor(String::class.java,
        TodayDto::class.java, PunchSummaryDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      message,
      today ?: throw Util.missingProperty("today", "today", reader),
      summary,
      mask0,
      null
    )
  }

  /**
   * Serializing null directly is rejected; callers need nullSafe() for nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: PunchOutResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("today")
    todayDtoAdapter.toJson(writer, value_.today)
    writer.name("summary")
    nullablePunchSummaryDtoAdapter.toJson(writer, value_.summary)
    writer.endObject()
  }
}
