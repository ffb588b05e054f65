/*
 * Converts between JSON objects and SalaryEstimateDto, reading and writing its five keys as
 * nullable doubles through one Double adapter obtained from Moshi. fromJson records which keys it
 * saw in a bitmask. When every key was present it calls the constructor directly; otherwise it
 * calls a defaulting constructor found by reflection and cached in constructorRef. toJson writes
 * all five keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SalaryEstimateDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SalaryEstimateDto>() {
  /**
   * Key order sets the index selectName returns, and the when branches in fromJson match on that
   * index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gross_salary",
      "total_deductions", "net_payable", "present_days", "working_days")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "gross_salary")

  @Volatile
  private var constructorRef: Constructor<SalaryEstimateDto>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SalaryEstimateDto").append(')')
  }

  override fun fromJson(reader: JsonReader): SalaryEstimateDto {
    var gross_salary: Double? = null
    var total_deductions: Double? = null
    var net_payable: Double? = null
    var present_days: Double? = null
    var working_days: Double? = null
    // Every bit starts set, and each key read clears its own bit, so a bit still set marks an
    // absent key; an explicit JSON null also clears the bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // gross_salary
          gross_salary = this.nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // total_deductions
          total_deductions = this.nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          // net_payable
          net_payable = this.nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          // present_days
          present_days = this.nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          // working_days
          working_days = this.nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Index -1 means a key not in options; skipValue consumes its value so the next hasNext
          // sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all five low bits gives 0xffffffe0. Example: if only gross_salary and net_payable
    // are present, the mask is 0xfffffffa, so the values 2, 8 and 16 stay set and the constructor
    // below defaults the other three fields.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters default value are present. Invoke the constructor.
      return SalaryEstimateDto(
          gross_salary = gross_salary,
          total_deductions = total_deductions,
          net_payable = net_payable,
          present_days = present_days,
          working_days = working_days
      )
    }

    // There are one or more missing parameter values. Invoke the constructor and pass the default
    // argument mask / marker.
    var constructorRef = this.constructorRef
    if (constructorRef == null) {
      constructorRef = SalaryEstimateDto::class.java.getDeclaredConstructor(
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      this.constructorRef = constructorRef
    }
    // The defaulting constructor replaces each argument whose mask bit is set with that
    // parameter's declared default.
    return constructorRef.newInstance(
        gross_salary,
        total_deductions,
        net_payable,
        present_days,
        working_days,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: SalaryEstimateDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gross_salary")
    this.nullableDoubleAdapter.toJson(writer, value.gross_salary)
    writer.name("total_deductions")
    this.nullableDoubleAdapter.toJson(writer, value.total_deductions)
    writer.name("net_payable")
    this.nullableDoubleAdapter.toJson(writer, value.net_payable)
    writer.name("present_days")
    this.nullableDoubleAdapter.toJson(writer, value.present_days)
    writer.name("working_days")
    this.nullableDoubleAdapter.toJson(writer, value.working_days)
    writer.endObject()
  }
}
