/*
 * Reads and writes a FeatureDto as a JSON object with one boolean "view" entry. fromJson walks the
 * object's names, clears a bit in mask0 when "view" is read, and after the loop chooses a
 * construction path from that mask. If "view" was seen it calls the constructor directly;
 * otherwise it calls Kotlin's synthetic defaults constructor by reflection so FeatureDto's own
 * default applies. That reflective constructor is looked up once and cached in constructorRef.
 * toJson always writes "view".
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FeatureDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FeatureDto>() {
  /**
   * The position of each name here is the index selectName returns, so "view" is branch 0; any
   * other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("view")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "view")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two threads may both look it
   * up, and either result is stored.
   */
  @Volatile
  private var constructorRef: Constructor<FeatureDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("FeatureDto").append(')') }

  public override fun fromJson(reader: JsonReader): FeatureDto? {
    // This false is only a placeholder: when "view" is absent, bit 0 stays set and the defaults
    // constructor ignores this argument.
    var view: Boolean? = false
    // Starts as all ones; bit 0 marks "view" as missing. With {"view":true} it becomes 0xfffffffe
    // and takes the direct path, while {} leaves it at -1 and takes the reflective path.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "view" throws instead of falling back to the default.
          view = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader on the next entry.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      FeatureDto(
        view = view!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so missing parameters get their
      // default values.
      val localConstructor: Constructor<FeatureDto> = this.constructorRef ?:
          FeatureDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments are view, the mask telling the constructor which defaults to apply, and null for
      // the marker parameter.
      localConstructor.newInstance(
          view,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FeatureDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("view")
    booleanAdapter.toJson(writer, value_.view)
    writer.endObject()
  }
}
