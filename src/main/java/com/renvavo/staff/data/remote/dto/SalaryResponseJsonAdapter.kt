/*
 * Converts between JSON objects and SalaryResponse, reading slips as a list of SalarySlipDto and
 * estimate as a nullable SalaryEstimateDto through adapters obtained from Moshi. fromJson uses the
 * same bitmask scheme as the estimate adapter, so a missing key takes its declared default through
 * a defaulting constructor found by reflection and cached in constructorRef. toJson writes both
 * keys in order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SalaryResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SalaryResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("slips", "estimate")

  private val listOfSalarySlipDtoAdapter: JsonAdapter<List<SalarySlipDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SalarySlipDto::class.java),
      emptySet(), "slips")

  private val nullableSalaryEstimateDtoAdapter: JsonAdapter<SalaryEstimateDto?> =
      moshi.adapter(SalaryEstimateDto::class.java, emptySet(), "estimate")

  @Volatile
  private var constructorRef: Constructor<SalaryResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SalaryResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): SalaryResponse {
    var slips: List<SalarySlipDto>? = null
    var estimate: SalaryEstimateDto? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A slips key that is present but null throws instead of defaulting, because the property
        // is not nullable; only an absent key falls back to emptyList().
        0 -> {
          // slips
          slips = this.listOfSalarySlipDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("slips", "slips", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // estimate
          estimate = this.nullableSalaryEstimateDtoAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading both keys leaves 0xfffffffc, and the cast below holds because a null slips value has
    // already thrown. Example: a body holding only estimate gives 0xfffffffd, so the reflective
    // path runs with slips null and its bit still set, and the constructor substitutes
    // emptyList().
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters default value are present. Invoke the constructor.
      @Suppress("UNCHECKED_CAST")
      return SalaryResponse(
          slips = slips as List<SalarySlipDto>,
          estimate = estimate
      )
    }

    // There are one or more missing parameter values. Invoke the constructor and pass the default
    // argument mask / marker.
    var constructorRef = this.constructorRef
    if (constructorRef == null) {
      constructorRef = SalaryResponse::class.java.getDeclaredConstructor(List::class.java,
          SalaryEstimateDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    return constructorRef.newInstance(
        slips,
        estimate,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Throws on a null value; wrapping this adapter with nullSafe() makes null write as JSON null
   * instead.
   */
  override fun toJson(writer: JsonWriter, value: SalaryResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("slips")
    this.listOfSalarySlipDtoAdapter.toJson(writer, value.slips)
    writer.name("estimate")
    this.nullableSalaryEstimateDtoAdapter.toJson(writer, value.estimate)
    writer.endObject()
  }
}
