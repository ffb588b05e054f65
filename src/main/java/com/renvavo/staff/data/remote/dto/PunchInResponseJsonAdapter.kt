/*
 * Converts PunchInResponse to and from JSON through Moshi. The constructor builds one delegate
 * adapter per field, and fromJson and toJson share them. fromJson matches each name against the
 * options table and records in a bit mask which optional fields arrived. It then builds the object
 * either directly or through Kotlin's default-argument constructor.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PunchInResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PunchInResponse>() {
  /**
   * The position of each name here is the index selectName returns, so message is 0, today is 1
   * and config is 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "today", "config")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val todayDtoAdapter: JsonAdapter<TodayDto> = moshi.adapter(TodayDto::class.java,
      emptySet(), "today")

  private val nullableConfigDtoAdapter: JsonAdapter<ConfigDto?> =
      moshi.adapter(ConfigDto::class.java, emptySet(), "config")

  /**
   * Found by reflection on the first read that lacks an optional field, then reused; Volatile
   * makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<PunchInResponse>? = null

  /**
   * Capacity 37 matches the result's length: 21 characters of prefix, 15 of the class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PunchInResponse").append(')') 
  }

  override fun fromJson(reader: JsonReader): PunchInResponse {
    var message: String? = null
    var today: TodayDto? = null
    var config: ConfigDto? = null
    // All bits start set, and clearing a bit marks that parameter as supplied. Bit 1 (today) is
    // never cleared because it has no default.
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
        //config: com.renvavo.staff.data.remote.dto.ConfigDto?
        2 -> {
          config = nullableConfigDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffa has only bits 0 and 2 cleared, so both message and config were read and no
    // default is needed.
    if (mask0 == 0xfffffffa.toInt()) {
      return PunchInResponse(
        message = message,
        today = today ?: throw Util.missingProperty("today", "today", reader),
        config = config
      )
    }
    // Example: JSON holding only today leaves mask0 at -1, so this constructor gives message and
    // config their null defaults. The trailing null fills its marker parameter.
    val localConstructor: Constructor<PunchInResponse> = this.constructorRef ?:
        PunchInResponse::class.java.getDeclaredConstructor(String::class.java, TodayDto::class.java,
        ConfigDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      message,
      today ?: throw Util.missingProperty("today", "today", reader),
      config,
      mask0,
      null
    )
  }

  /**
   * Every name is written even for null values; whether a null member appears in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: PunchInResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("today")
    todayDtoAdapter.toJson(writer, value_.today)
    writer.name("config")
    nullableConfigDtoAdapter.toJson(writer, value_.config)
    writer.endObject()
  }
}
