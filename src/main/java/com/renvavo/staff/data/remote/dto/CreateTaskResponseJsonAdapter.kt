/*
 * Converts CreateTaskResponse to and from a JSON object with the keys ok, task_id,
 * assigned_to_name and visible, using delegate adapters taken from Moshi once at construction.
 * fromJson tracks which keys arrived in a bit mask. It builds the object directly when all four
 * keys appear, and otherwise goes through the cached default-arguments constructor. toJson writes
 * the four keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTaskResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreateTaskResponse>() {
  /**
   * Position in this list is the index selectName returns: ok is 0, task_id 1, assigned_to_name 2
   * and visible 3, so reordering it without the when branches mismatches fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "task_id",
      "assigned_to_name", "visible")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "task_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assigned_to_name")

  /**
   * Volatile makes a constructor looked up by one thread visible to the others, and a race between
   * threads only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CreateTaskResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CreateTaskResponse").append(')') }

  public override fun fromJson(reader: JsonReader): CreateTaskResponse {
    var ok: Boolean = false
    var task_id: String? = null
    var assigned_to_name: String? = null
    var visible: Boolean = false
    // A cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          // Each present key clears its own bit, so all four keys together turn -1 into -16.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          task_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task_id",
              "task_id", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          // Unlike the other keys, an explicit null is accepted here, and it still counts as
          // present by clearing bit 4.
          assigned_to_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          visible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visible",
              "visible", reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only ok and task_id clears bits 1 and 2, which leaves -4, so this check
    // fails and the default-arguments constructor runs instead.
    if (mask0 == -16) {
      return CreateTaskResponse(
          ok = ok,
          task_id = task_id as String,
          assigned_to_name = assigned_to_name,
          visible = visible,
      )
    }
    // Some properties are missing: let the defaults constructor fill them in.
    val localConstructor: Constructor<CreateTaskResponse> = this.constructorRef
        ?: CreateTaskResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The set bits in the mask tell Kotlin's default-arguments constructor which parameters to
    // replace with their defaults, and the final null fills its marker parameter.
    return localConstructor.newInstance(ok, task_id, assigned_to_name, visible, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: CreateTaskResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("task_id")
    stringAdapter.toJson(writer, value_.task_id)
    writer.name("assigned_to_name")
    nullableStringAdapter.toJson(writer, value_.assigned_to_name)
    writer.name("visible")
    booleanAdapter.toJson(writer, value_.visible)
    writer.endObject()
  }
}
