/*
 * Converts MonthAttendanceDto to and from JSON through Moshi, handing each property to a child
 * adapter built once. fromJson reads the five known names into locals and marks each defaulted one
 * it sees in a bit mask. It then calls the plain constructor when all were present, or else a
 * defaults constructor found by reflection and cached. toJson writes all five properties in a
 * fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MonthAttendanceDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MonthAttendanceDto>() {
  /**
   * Holds the cached defaults constructor; volatile so a reference stored by one thread is seen by
   * others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MonthAttendanceDto>? = null

  /**
   * Each name's position is the index selectName returns below, so reordering names must be
   * matched in the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("month", "from", "to", "days",
      "summary")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "month")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "from")

  private val listOfHistoryDayDtoAdapter: JsonAdapter<List<HistoryDayDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HistoryDayDto::class.java),
      emptySet(), "days")

  private val historySummaryDtoAdapter: JsonAdapter<HistorySummaryDto> =
      moshi.adapter(HistorySummaryDto::class.java, emptySet(), "summary")

  /**
   * Capacity 40 is the exact length of GeneratedJsonAdapter(MonthAttendanceDto).
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MonthAttendanceDto").append(')') }

  override fun fromJson(reader: JsonReader): MonthAttendanceDto {
    var month: String? = null
    var from: String? = null
    var to: String? = null
    var days: List<HistoryDayDto>? = null
    var summary: HistorySummaryDto? = null
    // All bits start set; reading from, to, days or summary clears bits 1 to 4, and bit 0 for
    // month is never cleared, so a fully present object ends at 0xffffffe1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> month = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("month", "month",
            reader)
        1 -> {
          // An explicit JSON null is accepted and still clears the bit, so null replaces the
          // default instead of triggering it.
          from = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          to = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // days and summary reject JSON null with unexpectedNull, which is why the days!! and
          // summary!! below cannot fail.
          days = listOfHistoryDayDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days",
              "days", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          summary = historySummaryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary",
              "summary", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with only month and days read, the mask is 0xfffffff7, which does not match, so the
    // defaults constructor runs and the still-set bits 1, 2 and 4 select defaults for from, to and
    // summary.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults were present, call the constructor directly
      return MonthAttendanceDto(
        month = month ?: throw Util.missingProperty("month", "month", reader),
        from = from,
        to = to,
        days = days!!,
        summary = summary!!
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<MonthAttendanceDto> = this.constructorRef ?:
        MonthAttendanceDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, List::class.java, HistorySummaryDto::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The mask tells this constructor which arguments to replace with defaults, and the trailing
    // null fills the marker parameter.
    return localConstructor.newInstance(
        month ?: throw Util.missingProperty("month", "month", reader),
        from,
        to,
        days,
        summary,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: MonthAttendanceDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("month")
    stringAdapter.toJson(writer, value_.month)
    writer.name("from")
    nullableStringAdapter.toJson(writer, value_.from)
    writer.name("to")
    nullableStringAdapter.toJson(writer, value_.to)
    writer.name("days")
    listOfHistoryDayDtoAdapter.toJson(writer, value_.days)
    writer.name("summary")
    historySummaryDtoAdapter.toJson(writer, value_.summary)
    writer.endObject()
  }
}
