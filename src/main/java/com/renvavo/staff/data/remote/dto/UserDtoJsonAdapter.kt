/*
 * Maps a JSON user object to UserDto and back. fromJson reads keys in any order and skips unknown
 * ones. It records which of the six optional fields appeared by clearing their bits in a mask.
 * user_id and name have no bits; their presence is checked when the object is built. A full mask
 * selects the plain constructor, and any gap selects the cached reflective defaults constructor,
 * so each absent optional field takes its null default. toJson emits the fields in declaration
 * order and leaves null handling to the nullable adapter and the writer.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "employee_id", "name",
      "email", "role", "designation", "department", "picture")

  /**
   * Backs the two required keys; the ?: after each read turns a JSON null into an unexpectedNull
   * error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "user_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "employee_id")

  @Volatile
  private var constructorRef: Constructor<UserDto>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }

  override fun fromJson(reader: JsonReader): UserDto? {
    var user_id: String? = null
    var employee_id: String? = null
    var name: String? = null
    var email: String? = null
    var role: String? = null
    var designation: String? = null
    var department: String? = null
    var picture: String? = null
    // Bit n stands for constructor parameter n. Only bits 1 and 3 to 7 are ever cleared, because
    // parameters 0 and 2 have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
              "user_id", reader)
        }
        1 -> {
          employee_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        3 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          role = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          designation = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          department = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          picture = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Index -1 means the key is not in options, so its name and value are discarded and
          // unknown fields don't fail parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches when all six optional fields are present: clearing 0x02, 0x08, 0x10, 0x20, 0x40
    // and 0x80 from 0xffffffff leaves 0xffffff05. If only email is missing, bit 3 stays set, the
    // mask is 0xffffff0d and the else branch runs.
    if (mask0 == 0xffffff05.toInt()) {
      return UserDto(
        user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        employee_id = employee_id,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        email = email,
        role = role,
        designation = designation,
        department = department,
        picture = picture
      )
    } else {
      val localConstructor: Constructor<UserDto> = this.constructorRef ?:
          UserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The final null fills the DefaultConstructorMarker slot. The required fields are still
      // checked here, so a missing user_id or name fails the same way in both branches.
      return localConstructor.newInstance(
          user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
          employee_id,
          name ?: throw Util.missingProperty("name", "name", reader),
          email,
          role,
          designation,
          department,
          picture,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value.user_id)
    writer.name("employee_id")
    nullableStringAdapter.toJson(writer, value.employee_id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("role")
    nullableStringAdapter.toJson(writer, value.role)
    writer.name("designation")
    nullableStringAdapter.toJson(writer, value.designation)
    writer.name("department")
    nullableStringAdapter.toJson(writer, value.department)
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value.picture)
    writer.endObject()
  }
}
