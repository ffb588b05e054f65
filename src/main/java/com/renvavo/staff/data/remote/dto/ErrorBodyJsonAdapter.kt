/*
 * Reads and writes an ErrorBody from a JSON object with six snake_case keys, using nested adapters
 * for strings, a double, TodayDto and ExistingLeadDto. fromJson reads the object once and records
 * in a bitmask which keys appeared. If all six appeared it calls the constructor directly;
 * otherwise it calls Kotlin's default-argument constructor through reflection and caches it in
 * constructorRef. toJson always writes all six keys, including nulls.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorBody>() {
  /**
   * The order here sets the index that selectName returns and the bit that fromJson clears for
   * each key, so the masks only line up if new keys are appended at the end.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("detail", "code", "distance_m",
      "office_name", "today", "existing")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "detail")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java,
      emptySet(), "distance_m")

  private val nullableTodayDtoAdapter: JsonAdapter<TodayDto?> =
      moshi.adapter(TodayDto::class.java, emptySet(), "today")

  private val nullableExistingLeadDtoAdapter: JsonAdapter<ExistingLeadDto?> =
      moshi.adapter(ExistingLeadDto::class.java, emptySet(), "existing")

  @Volatile
  private var constructorRef: Constructor<ErrorBody>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ErrorBody").append(')') }

  override fun fromJson(reader: JsonReader): ErrorBody {
    var detail: String? = null
    var code: String? = null
    var distanceM: Double? = null
    var officeName: String? = null
    var today: TodayDto? = null
    var existing: ExistingLeadDto? = null
    // All bits start set, and each key read clears its own bit (detail is bit 0, existing is bit
    // 5), so a bit still set means its key was absent. A key present with JSON null still clears
    // its bit and passes null instead of the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // detail
          detail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // code
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // distance_m
          distanceM = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // office_name
          officeName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // today
          today = nullableTodayDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // existing
          existing = nullableExistingLeadDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is the mask with exactly the low six bits cleared, which means every key
    // appeared.
    return if (mask0 == 0xffffffc0.toInt()) {
      ErrorBody(
        detail = detail,
        code = code,
        distance_m = distanceM,
        office_name = officeName,
        today = today,
        existing = existing
      )
    } else {
      // For example, a body with only detail and code leaves mask0 at 0xfffffffc, so bits 2 to 5
      // stay set and this constructor fills distance_m, office_name, today and existing from their
      // declared defaults. The trailing Int is that mask, and the marker argument is null.
      val localConstructor: Constructor<ErrorBody> = this.constructorRef ?:
          ErrorBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Double::class.javaObjectType, String::class.java, TodayDto::class.java,
          ExistingLeadDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          detail,
          code,
          distanceM,
          officeName,
          today,
          existing,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ErrorBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("detail")
    nullableStringAdapter.toJson(writer, value.detail)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.name("distance_m")
    nullableDoubleAdapter.toJson(writer, value.distance_m)
    writer.name("office_name")
    nullableStringAdapter.toJson(writer, value.office_name)
    writer.name("today")
    nullableTodayDtoAdapter.toJson(writer, value.today)
    writer.name("existing")
    nullableExistingLeadDtoAdapter.toJson(writer, value.existing)
    writer.endObject()
  }
}
