/*
 * Reads and writes the update-profile response as a JSON object with "ok" and "profile" keys.
 * Parsing fills local variables in one pass and rejects a JSON null for either key. Only ok may be
 * absent, and bit 0 of a mask records whether it was read. When ok was absent, the defaults
 * constructor runs so the class default applies; otherwise the plain constructor runs. A missing
 * profile fails in either branch.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "profile")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val myProfileDtoAdapter: JsonAdapter<MyProfileDto> =
      moshi.adapter(MyProfileDto::class.java, emptySet(), "profile")

  @Volatile
  private var constructorRef: Constructor<UpdateProfileResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UpdateProfileResponse").append(')') }

  override fun fromJson(reader: JsonReader): UpdateProfileResponse? {
    // False is only a placeholder. If ok never appears, the mask bit stays set and the defaults
    // constructor ignores this value, so {"profile":{...}} yields ok = true.
    var ok: Boolean? = false
    var profile: MyProfileDto? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // Profile has no default, so it has no mask bit; an absent profile is caught by
          // missingProperty when the object is built.
          profile = myProfileDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profile",
              "profile", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is equal only when ok was read, that is, when bit 0 was cleared from -1.
    if (mask0 == 0xfffffffe.toInt()) {
      return UpdateProfileResponse(
        ok = ok as Boolean,
        profile = profile ?: throw Util.missingProperty("profile", "profile", reader)
      )
    } else {
      val localConstructor: Constructor<UpdateProfileResponse> = this.constructorRef ?:
          UpdateProfileResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          MyProfileDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
          also { this.constructorRef = it }
      return localConstructor.newInstance(
         ok,
          profile ?: throw Util.missingProperty("profile", "profile", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UpdateProfileResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("profile")
    myProfileDtoAdapter.toJson(writer, value.profile)
    writer.endObject()
  }
}
