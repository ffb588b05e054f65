/*
 * Converts LoginResponse to and from a JSON object with Moshi, passing each field to an adapter
 * taken from the Moshi instance when this adapter is built. Reading collects fields by name in any
 * order, skips unknown keys, then rejects required fields that are missing. A bitmask records
 * which defaulted fields appeared and decides between the plain constructor and Kotlin's
 * default-argument constructor, whose reflective handle is cached after first use. Writing emits
 * all seven fields in one fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LoginResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginResponse>() {
  /**
   * The position of each name here is the case number selectName returns in fromJson, so this
   * order must match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "expires_in", "user",
      "business", "config", "today", "permissions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expires_in")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  private val businessDtoAdapter: JsonAdapter<BusinessDto> =
      moshi.adapter(BusinessDto::class.java, emptySet(), "business")

  private val configDtoAdapter: JsonAdapter<ConfigDto> = moshi.adapter(ConfigDto::class.java,
      emptySet(), "config")

  private val todayDtoAdapter: JsonAdapter<TodayDto> = moshi.adapter(TodayDto::class.java,
      emptySet(), "today")

  private val appPermissionsDtoAdapter: JsonAdapter<AppPermissionsDto> =
      moshi.adapter(AppPermissionsDto::class.java, emptySet(), "permissions")

  @Volatile
  private var constructorRef: Constructor<LoginResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var token: String? = null
    var expires_in: Long = 0L
    var user: UserDto? = null
    var business: BusinessDto? = null
    var config: ConfigDto? = null
    var today: TodayDto? = null
    var permissions: AppPermissionsDto? = null
    // All bits set means every defaulted parameter still needs its default; bit 1 stands for
    // expires_in and bit 6 for permissions, each cleared when that field is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a non-null field throws here, while an absent key is caught
        // only after the loop.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> {
            expires_in = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expires_in",
                "expires_in", reader)
            mask0 = mask0 and 0x00000002.inv()
          }
        2 -> user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        3 -> business = businessDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("business",
            "business", reader)
        4 -> config = configDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        5 -> today = todayDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("today", "today",
            reader)
        6 -> {
            permissions = appPermissionsDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                "permissions", "permissions", reader)
            mask0 = mask0 and 0x00000040.inv()
          }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 1 and 6 were both cleared, so both defaulted fields came from JSON; for
    // example, with expires_in read but permissions absent, mask0 is 0xfffffffd, which fails this
    // test and falls to the default constructor.
    if (mask0 == 0xffffffbd.toInt()) {
      return LoginResponse(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        expires_in = expires_in,
        user = user ?: throw Util.missingProperty("user", "user", reader),
        business = business ?: throw Util.missingProperty("business", "business", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader),
        today = today ?: throw Util.missingProperty("today", "today", reader),
        permissions = permissions as AppPermissionsDto
      )
    } else {
      // Kotlin's default-argument constructor takes every parameter plus the mask and a marker;
      // set bits in mask0 make it replace the passed placeholder, 0L or null, with the declared
      // default.
      @Suppress("UNCHECKED_CAST")
      val constructorRef = this.constructorRef ?: LoginResponse::class.java.getDeclaredConstructor(
          String::class.java, Long::class.javaPrimitiveType, UserDto::class.java,
          BusinessDto::class.java, ConfigDto::class.java, TodayDto::class.java,
          AppPermissionsDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
          this.constructorRef = it
        }
      // Required fields are checked again here, so a missing token fails the same way in both
      // branches.
      return constructorRef.newInstance(
        token ?: throw Util.missingProperty("token", "token", reader),
        expires_in,
        user ?: throw Util.missingProperty("user", "user", reader),
        business ?: throw Util.missingProperty("business", "business", reader),
        config ?: throw Util.missingProperty("config", "config", reader),
        today ?: throw Util.missingProperty("today", "today", reader),
        permissions,
        mask0,
        null
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null, and defaulted fields are always written
   * even when they hold their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("expires_in")
    longAdapter.toJson(writer, value_.expires_in)
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.name("business")
    businessDtoAdapter.toJson(writer, value_.business)
    writer.name("config")
    configDtoAdapter.toJson(writer, value_.config)
    writer.name("today")
    todayDtoAdapter.toJson(writer, value_.today)
    writer.name("permissions")
    appPermissionsDtoAdapter.toJson(writer, value_.permissions)
    writer.endObject()
  }
}
