/*
 * Converts SalarySlipDto to and from a JSON object with Moshi, mapping 29 keys to constructor
 * parameters of the same names. fromJson reads keys in any order through the options table, hands
 * each known value to one of four child adapters built once in the constructor, and records in
 * mask0 which defaulted parameters were seen. When every defaulted parameter was present it calls
 * the constructor directly; otherwise it looks up the mask-taking constructor, caches it in
 * constructorRef, and invokes it so the absent parameters take their defaults. toJson writes all
 * 29 fields back in the same key order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SalarySlipDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SalarySlipDto>() {
  /**
   * The position of each name is the index selectName returns, the when-branch that handles it,
   * and, from status onward, the mask0 bit it clears; for example "hra" is index 15 and clears bit
   * 15 with 0xffff7fff, so reordering or inserting names here breaks all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("slip_id", "month", "year",
      "status", "credit_date", "adjustment_notes", "working_days", "present_days", "half_days",
      "absent_days", "late_count", "leave_days", "overtime_hours", "overtime_amount",
      "basic_salary", "hra", "conveyance", "other_allowances", "gross_salary", "absent_deduction",
      "half_day_deduction", "late_deduction", "pf_deduction", "esi_deduction", "tds_deduction",
      "advance_deduction", "total_deductions", "manual_adjustment", "net_payable")

  /**
   * Used for both slip_id and status; a JSON null it returns is rejected by fromJson with
   * unexpectedNull rather than stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "slip_id")

  /**
   * Used for month and year; it reads a primitive int, and a JSON null is turned into an
   * unexpectedNull error by the caller.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "month")

  /**
   * Same String lookup as stringAdapter, but used for credit_date and adjustment_notes, where a
   * JSON null is stored as null instead of rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "credit_date")

  /**
   * Shared by all 23 numeric fields from working_days to net_payable; a JSON null for any of them
   * makes fromJson throw unexpectedNull.
   */
  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "working_days")

  @Volatile
  private var constructorRef: Constructor<SalarySlipDto>? = null

  /**
   * The capacity 35 is exactly the length of the result, "GeneratedJsonAdapter(SalarySlipDto)".
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SalarySlipDto").append(')') }

  /**
   * Reads one JSON object and builds a SalarySlipDto; it throws unexpectedNull when a non-nullable
   * key holds JSON null, and missingProperty after the object ends when slip_id, month or year
   * never appeared.
   */
  override fun fromJson(reader: JsonReader): SalarySlipDto {
    // Nullable so that after the loop an absent slip_id, month or year can be told apart from a
    // read value and reported with missingProperty.
    var slip_id: String? = null
    var month: Int? = null
    var year: Int? = null
    var status: String? = null
    var credit_date: String? = null
    var adjustment_notes: String? = null
    // A double key that never appears keeps 0.0 here, and its bit in mask0 stays set, so the
    // constructor uses the declared default for it.
    var working_days: Double = 0.0
    var present_days: Double = 0.0
    var half_days: Double = 0.0
    var absent_days: Double = 0.0
    var late_count: Double = 0.0
    var leave_days: Double = 0.0
    var overtime_hours: Double = 0.0
    var overtime_amount: Double = 0.0
    var basic_salary: Double = 0.0
    var hra: Double = 0.0
    var conveyance: Double = 0.0
    var other_allowances: Double = 0.0
    var gross_salary: Double = 0.0
    var absent_deduction: Double = 0.0
    var half_day_deduction: Double = 0.0
    var late_deduction: Double = 0.0
    var pf_deduction: Double = 0.0
    var esi_deduction: Double = 0.0
    var tds_deduction: Double = 0.0
    var advance_deduction: Double = 0.0
    var total_deductions: Double = 0.0
    var manual_adjustment: Double = 0.0
    var net_payable: Double = 0.0

    // Starts with all 32 bits set; bits 3 to 28 each belong to one defaulted parameter, status
    // through net_payable, and a bit is cleared only once that key has been read successfully.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their whole value, nested objects included, so
          // extra server fields do not fail the read.
          reader.skipValue()
        }
        0 -> {
          // slip_id
          slip_id = stringAdapter.fromJson(reader)
          // Only an explicit JSON null reaches this check; a missing slip_id is caught later by
          // missingProperty, and this key clears no mask bit because it has no default.
          if (slip_id == null) {
            throw Util.unexpectedNull("slip_id", "slip_id", reader)
          }
        }
        1 -> {
          // month
          month = intAdapter.fromJson(reader)
          if (month == null) {
            throw Util.unexpectedNull("month", "month", reader)
          }
        }
        2 -> {
          // year
          year = intAdapter.fromJson(reader)
          if (year == null) {
            throw Util.unexpectedNull("year", "year", reader)
          }
        }
        3 -> {
          // status
          status = stringAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
          // Cleared only after the null check passes, which is why the direct constructor call may
          // cast status with "as String" when this bit is clear.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // credit_date
          credit_date = nullableStringAdapter.fromJson(reader)
          // A JSON null here still clears bit 4, so an explicit null replaces the parameter's
          // default while an absent key keeps it.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // adjustment_notes
          adjustment_notes = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // working_days
          working_days = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("working_days",
              "working_days", reader)
          // working_days is index 6, so 0xffffffbf clears bit 6 (64); each following branch clears
          // the next bit up in the same way.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // present_days
          present_days = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("present_days",
              "present_days", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // half_days
          half_days = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("half_days",
              "half_days", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // absent_days
          absent_days = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("absent_days",
              "absent_days", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // late_count
          late_count = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("late_count",
              "late_count", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // leave_days
          leave_days = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("leave_days",
              "leave_days", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // overtime_hours
          overtime_hours = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("overtime_hours", "overtime_hours", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // overtime_amount
          overtime_amount = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("overtime_amount", "overtime_amount", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          // basic_salary
          basic_salary = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("basic_salary", "basic_salary", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          // hra
          hra = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hra", "hra", reader)
          // Index 15 clears bit 15 (0x8000), matching its place in options.
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          // conveyance
          conveyance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("conveyance",
              "conveyance", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          // other_allowances
          other_allowances = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("other_allowances", "other_allowances", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          // gross_salary
          gross_salary = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("gross_salary", "gross_salary", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          // absent_deduction
          absent_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("absent_deduction", "absent_deduction", reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          // half_day_deduction
          half_day_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("half_day_deduction", "half_day_deduction", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          // late_deduction
          late_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("late_deduction", "late_deduction", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          // pf_deduction
          pf_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("pf_deduction", "pf_deduction", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          // esi_deduction
          esi_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("esi_deduction", "esi_deduction", reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          // tds_deduction
          tds_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tds_deduction", "tds_deduction", reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          // advance_deduction
          advance_deduction = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("advance_deduction", "advance_deduction", reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          // total_deductions
          total_deductions = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("total_deductions", "total_deductions", reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          // manual_adjustment
          manual_adjustment = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("manual_adjustment", "manual_adjustment", reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          // net_payable
          net_payable = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("net_payable", "net_payable", reader)
          // net_payable is the last defaulted parameter, so bit 28 is the highest bit fromJson
          // ever clears.
          mask0 = mask0 and 0xefffffff.toInt()
        }
        else -> {
        }
      }
    }
    // Consumes the closing brace; a duplicate key before it simply overwrites the earlier value
    // and clears the same bit again.
    reader.endObject()
    // 0xe0000007 is the start value with only bits 3 to 28 cleared, leaving bits 0 to 2 and 29 to
    // 31 set, so this holds exactly when all 26 defaulted keys were read; if only net_payable is
    // missing, bit 28 stays set, the value is 0xf0000007, and the reflective branch runs.
    if (mask0 == 0xe0000007.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SalarySlipDto(
        slip_id = slip_id ?: throw Util.missingProperty("slip_id", "slip_id", reader),
        month = month ?: throw Util.missingProperty("month", "month", reader),
        year = year ?: throw Util.missingProperty("year", "year", reader),
        status = status as String,
        credit_date = credit_date,
        adjustment_notes = adjustment_notes,
        working_days = working_days,
        present_days = present_days,
        half_days = half_days,
        absent_days = absent_days,
        late_count = late_count,
        leave_days = leave_days,
        overtime_hours = overtime_hours,
        overtime_amount = overtime_amount,
        basic_salary = basic_salary,
        hra = hra,
        conveyance = conveyance,
        other_allowances = other_allowances,
        gross_salary = gross_salary,
        absent_deduction = absent_deduction,
        half_day_deduction = half_day_deduction,
        late_deduction = late_deduction,
        pf_deduction = pf_deduction,
        esi_deduction = esi_deduction,
        tds_deduction = tds_deduction,
        advance_deduction = advance_deduction,
        total_deductions = total_deductions,
        manual_adjustment = manual_adjustment,
        net_payable = net_payable
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes the DefaultConstructorMarker arg)
      var localConstructor = constructorRef
      // The lookup runs only while nothing is cached, so reflection cost is paid once per adapter
      // instance.
      if (localConstructor == null) {
        // The parameter types must match the constructor's order exactly: the 29 properties, then
        // an Int for the mask, then the DefaultConstructorMarker class; a mismatch fails with
        // NoSuchMethodException at runtime.
        localConstructor = SalarySlipDto::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
      }
      // mask0 is passed as the mask, so every parameter whose bit is still set takes its default
      // and the value passed for it here is not used; slip_id, month and year still throw
      // missingProperty because they have no bit.
      return localConstructor.newInstance(
        slip_id ?: throw Util.missingProperty("slip_id", "slip_id", reader),
        month ?: throw Util.missingProperty("month", "month", reader),
        year ?: throw Util.missingProperty("year", "year", reader),
        status,
        credit_date,
        adjustment_notes,
        working_days,
        present_days,
        half_days,
        absent_days,
        late_count,
        leave_days,
        overtime_hours,
        overtime_amount,
        basic_salary,
        hra,
        conveyance,
        other_allowances,
        gross_salary,
        absent_deduction,
        half_day_deduction,
        late_deduction,
        pf_deduction,
        esi_deduction,
        tds_deduction,
        advance_deduction,
        total_deductions,
        manual_adjustment,
        net_payable,
        mask0,
        null
      )
    }
  }

  /**
   * Writes every property under the same key names fromJson reads, in options order, so the output
   * can be read back by this adapter.
   */
  override fun toJson(writer: JsonWriter, value_: SalarySlipDto?) {
    if (value_ == null) {
      // Only non-null values are accepted; wrapping this adapter with nullSafe() lets a null value
      // be written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("slip_id")
    stringAdapter.toJson(writer, value_.slip_id)
    writer.name("month")
    intAdapter.toJson(writer, value_.month)
    writer.name("year")
    intAdapter.toJson(writer, value_.year)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("credit_date")
    // A null credit_date is passed to the writer as null rather than rejected; the same holds for
    // adjustment_notes below.
    nullableStringAdapter.toJson(writer, value_.credit_date)
    writer.name("adjustment_notes")
    nullableStringAdapter.toJson(writer, value_.adjustment_notes)
    writer.name("working_days")
    doubleAdapter.toJson(writer, value_.working_days)
    writer.name("present_days")
    doubleAdapter.toJson(writer, value_.present_days)
    writer.name("half_days")
    doubleAdapter.toJson(writer, value_.half_days)
    writer.name("absent_days")
    doubleAdapter.toJson(writer, value_.absent_days)
    writer.name("late_count")
    doubleAdapter.toJson(writer, value_.late_count)
    writer.name("leave_days")
    doubleAdapter.toJson(writer, value_.leave_days)
    writer.name("overtime_hours")
    doubleAdapter.toJson(writer, value_.overtime_hours)
    writer.name("overtime_amount")
    doubleAdapter.toJson(writer, value_.overtime_amount)
    writer.name("basic_salary")
    doubleAdapter.toJson(writer, value_.basic_salary)
    writer.name("hra")
    doubleAdapter.toJson(writer, value_.hra)
    writer.name("conveyance")
    doubleAdapter.toJson(writer, value_.conveyance)
    writer.name("other_allowances")
    doubleAdapter.toJson(writer, value_.other_allowances)
    writer.name("gross_salary")
    doubleAdapter.toJson(writer, value_.gross_salary)
    writer.name("absent_deduction")
    doubleAdapter.toJson(writer, value_.absent_deduction)
    writer.name("half_day_deduction")
    doubleAdapter.toJson(writer, value_.half_day_deduction)
    writer.name("late_deduction")
    doubleAdapter.toJson(writer, value_.late_deduction)
    writer.name("pf_deduction")
    doubleAdapter.toJson(writer, value_.pf_deduction)
    writer.name("esi_deduction")
    doubleAdapter.toJson(writer, value_.esi_deduction)
    writer.name("tds_deduction")
    doubleAdapter.toJson(writer, value_.tds_deduction)
    writer.name("advance_deduction")
    doubleAdapter.toJson(writer, value_.advance_deduction)
    writer.name("total_deductions")
    doubleAdapter.toJson(writer, value_.total_deductions)
    writer.name("manual_adjustment")
    doubleAdapter.toJson(writer, value_.manual_adjustment)
    writer.name("net_payable")
    doubleAdapter.toJson(writer, value_.net_payable)
    writer.endObject()
  }
}
