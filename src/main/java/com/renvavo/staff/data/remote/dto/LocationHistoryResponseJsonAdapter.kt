/*
 * Converts LocationHistoryResponse to and from a JSON object with a single sessions key, handing
 * the list to a SessionDto list adapter. fromJson records in bit 0 of mask0 whether sessions was
 * read. It then calls the constructor directly or, when the key was absent, calls the cached
 * reflective defaults constructor so that the class's own default applies.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LocationHistoryResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<LocationHistoryResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sessions")

  private val listOfSessionDtoAdapter: JsonAdapter<List<SessionDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SessionDto::class.java), emptySet(),
      "sessions")

  @Volatile
  private var constructorRef: Constructor<LocationHistoryResponse>? = null

  /**
   * 45 is exactly the length of "GeneratedJsonAdapter(LocationHistoryResponse)".
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("LocationHistoryResponse").append(')') }

  public override fun fromJson(reader: JsonReader): LocationHistoryResponse {
    var sessions: List<SessionDto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is rejected rather than replaced by the default.
          sessions = listOfSessionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessions",
              "sessions", reader)
          // mask0 becomes 0xfffffffe only here, after a non-null list was stored, which is why
          // sessions!! below cannot fail.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      LocationHistoryResponse(
        sessions = sessions!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<LocationHistoryResponse> =
          this.constructorRef ?:
          LocationHistoryResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // This branch is reached only when sessions was absent: sessions is null and bit 0 is still
      // set, so the constructor substitutes the default list.
      localConstructor.newInstance(
          sessions,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: LocationHistoryResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sessions")
    listOfSessionDtoAdapter.toJson(writer, value_.sessions)
    writer.endObject()
  }
}
