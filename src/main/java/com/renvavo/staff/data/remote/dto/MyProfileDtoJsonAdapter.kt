/*
 * Converts MyProfileDto to and from JSON through Moshi, using one adapter for required strings and
 * one for nullable strings. fromJson reads the eleven known names in any order, skips any others,
 * and tracks in a bit mask which of the nine defaulted fields appeared. When all nine are present
 * it calls the plain constructor; otherwise it looks up the defaults constructor by reflection
 * once, caches it, and passes it the mask. toJson writes every property in declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MyProfileDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MyProfileDto>() {
  /**
   * Filled by the first fromJson call that needs defaults and reused after that; volatile makes
   * the stored reference visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<MyProfileDto>? = null

  /**
   * Each name's position is the index selectName yields in fromJson, so this order and the when
   * branches must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "name", "email",
      "phone", "employee_id", "designation", "department", "date_of_joining", "role", "picture",
      "business_name")

  /**
   * Required fields use this adapter and then check its result for null themselves with
   * unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "user_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * 34 is the exact length of GeneratedJsonAdapter(MyProfileDto).
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MyProfileDto").append(')') }

  override fun fromJson(reader: JsonReader): MyProfileDto {
    var user_id: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var employee_id: String? = null
    var designation: String? = null
    var department: String? = null
    var date_of_joining: String? = null
    var role: String? = null
    var picture: String? = null
    var business_name: String? = null
    // Bits 0 and 1 belong to user_id and name, which have no default and are never cleared; bits 2
    // to 10 clear as email through business_name are read, giving 0xfffff803 when all nine appear.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for user_id or name fails at once, while an absent one fails only after the
        // object ends, through missingProperty.
        0 -> user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
            "user_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          // A nullable field set to JSON null still counts as present and clears its bit.
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          employee_id = nullableStringAdapter.fromJson(reader)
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
          date_of_joining = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          role = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          picture = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          business_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only user_id, name and email gives 0xfffffffb, so this check fails and
    // bits 3 to 10 tell the defaults constructor to fill phone through business_name.
    if (mask0 == 0xfffff803.toInt()) {
      // All parameters with defaults were present, call the constructor directly
      return MyProfileDto(
        user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        email = email,
        phone = phone,
        employee_id = employee_id,
        designation = designation,
        department = department,
        date_of_joining = date_of_joining,
        role = role,
        picture = picture,
        business_name = business_name
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<MyProfileDto> = this.constructorRef ?:
        MyProfileDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Every defaulted parameter of MyProfileDto is null, so the fields come out as the locals hold
    // them on either path; the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        email,
        phone,
        employee_id,
        designation,
        department,
        date_of_joining,
        role,
        picture,
        business_name,
        mask0,
        null
    )
  }

  /**
   * Writes all eleven names in declaration order, sending the optional ones through the nullable
   * adapter so their null values are accepted.
   */
  override fun toJson(writer: JsonWriter, value_: MyProfileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.user_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("employee_id")
    nullableStringAdapter.toJson(writer, value_.employee_id)
    writer.name("designation")
    nullableStringAdapter.toJson(writer, value_.designation)
    writer.name("department")
    nullableStringAdapter.toJson(writer, value_.department)
    writer.name("date_of_joining")
    nullableStringAdapter.toJson(writer, value_.date_of_joining)
    writer.name("role")
    nullableStringAdapter.toJson(writer, value_.role)
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value_.picture)
    writer.name("business_name")
    nullableStringAdapter.toJson(writer, value_.business_name)
    writer.endObject()
  }
}
