/*
 * Converts between JSON objects and CreateLeadResponse values for Moshi. fromJson reads the four
 * known keys through shared per-type adapters and clears one mask bit for each key seen. When all
 * four arrived it calls the constructor directly; otherwise it calls the Kotlin synthetic defaults
 * constructor, cached in constructorRef, so absent keys get the class's defaults. toJson writes
 * the same four names in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [CreateLeadResponse].
 *
 * See the [JsonClass.generateAdapter] documentation for details.
 */
@Suppress("DEPRECATION")
class CreateLeadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateLeadResponse>() {
  /**
   * selectName returns an index into this list, so the order here must match the numbered branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "lead_id",
      "assigned_to_name", "visible")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "ok")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lead_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assigned_to_name")

  /**
   * Looked up on the first fromJson call that needs defaults and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<CreateLeadResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CreateLeadResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateLeadResponse {
    var ok: Boolean = false
    var lead_id: String? = null
    var assigned_to_name: String? = null
    var visible: Boolean = false
    // Every bit starts set, and each known key clears its own bit (0 ok, 1 lead_id, 2
    // assigned_to_name, 3 visible); a repeated key keeps its later value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          lead_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lead_id",
              "lead_id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          assigned_to_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          visible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visible",
              "visible", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with only ok and lead_id present, mask0 is 0xfffffffc, not 0xfffffff0, so the
    // reflective branch runs and the still-set bits 2 and 3 select defaults for assigned_to_name
    // and visible. In the direct branch lead_id's bit is clear, and that branch only ends with a
    // non-null value, so the assertion holds.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return CreateLeadResponse(
        ok = ok,
        lead_id = lead_id!!,
        assigned_to_name = assigned_to_name,
        visible = visible
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CreateLeadResponse> = this.constructorRef ?:
          CreateLeadResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          ok,
          lead_id,
          assigned_to_name,
          visible,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CreateLeadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("lead_id")
    stringAdapter.toJson(writer, value_.lead_id)
    writer.name("assigned_to_name")
    nullableStringAdapter.toJson(writer, value_.assigned_to_name)
    writer.name("visible")
    booleanAdapter.toJson(writer, value_.visible)
    writer.endObject()
  }
}
