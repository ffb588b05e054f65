/*
 * Converts JSON objects to and from LeadDetailDto using Moshi. Each key is matched against a fixed
 * options table, and its value is read through a delegate adapter chosen by the property's Kotlin
 * nullability. A bit mask records which defaulted properties appeared in the JSON. When every
 * defaulted property was present, the primary constructor is called directly. Otherwise the Kotlin
 * synthetic defaults constructor is found by reflection, cached in constructorRef and given the
 * mask, so omitted properties take their declared defaults. Writing emits all eighteen keys in a
 * fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeadDetailDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LeadDetailDto>() {

  /**
   * Order matters: selectName returns the position of the matched key in this table. Those
   * positions are the cases in fromJson, and from index 2 on they are also the mask bit numbers.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lead_id", "name",
      "assigned_to", "assigned_to_name", "stage", "enquiry", "source", "city", "phone", "email",
      "company", "created_at", "follow_up_bucket", "follow_up", "extra", "view_status",
      "opened_by_name", "opened_at")

  /**
   * Shared by all non-null String properties; when a JSON null is read through it, fromJson raises
   * unexpectedNull for that key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lead_id")

  /**
   * Same String type, but properties read through it accept a JSON null and store it as given.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assigned_to")

  /**
   * The nested adapters come from the same Moshi instance, so FollowUpInfoDto and ExtraFieldDto
   * use whatever adapters that instance provides.
   */
  private val nullableFollowUpInfoDtoAdapter: JsonAdapter<FollowUpInfoDto?> =
      moshi.adapter(FollowUpInfoDto::class.java, emptySet(), "follow_up")

  /**
   * A JSON null list is rejected in fromJson, while an absent extra key falls back to the DTO's
   * declared default.
   */
  private val listOfExtraFieldDtoAdapter: JsonAdapter<List<ExtraFieldDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ExtraFieldDto::class.java),
          emptySet(), "extra")

  @Volatile
  private var constructorRef: Constructor<LeadDetailDto>? = null

  /**
   * The 35 is only an initial capacity hint for the builder.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LeadDetailDto").append(')') }

  @Suppress("UNCHECKED_CAST", "DEPRECATION")
  override fun fromJson(reader: JsonReader): LeadDetailDto {
    var leadId: String? = null
    var name: String? = null
    var assignedTo: String? = null
    var assignedToName: String? = null
    var stage: String? = null
    var enquiry: String? = null
    var source: String? = null
    var city: String? = null
    var phone: String? = null
    var email: String? = null
    var company: String? = null
    var createdAt: String? = null
    var followUpBucket: String? = null
    var followUp: FollowUpInfoDto? = null
    var extra: List<ExtraFieldDto>? = null
    var viewStatus: String? = null
    var openedByName: String? = null
    var openedAt: String? = null
    // Starts with all bits set. The cases for keys 2 to 17 clear bit n when key n is read, even if
    // the value is null. A bit still set later tells the defaults constructor to use that
    // parameter's declared default. Keys 0 and 1 have no bit because they have no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required key fails here with unexpectedNull; an absent key is caught
        // only after the loop by missingProperty.
        0 -> leadId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lead_id", "lead_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        2 -> {
          assignedTo = nullableStringAdapter.fromJson(reader)
          // 0xfffffffb clears bit 2. An explicit null still clears it, so the DTO receives null
          // rather than the declared default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          assignedToName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          stage = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("stage", "stage", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          enquiry = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("enquiry", "enquiry", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          company = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          followUpBucket = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("follow_up_bucket", "follow_up_bucket", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          followUp = nullableFollowUpInfoDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          extra = listOfExtraFieldDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("extra", "extra", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          viewStatus = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("view_status", "view_status", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          openedByName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          openedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffc0003 is the mask with bits 2 to 17 cleared and bits 0, 1 and 18 upward still set,
    // meaning every defaulted key was present. For example, if only city is absent, bit 7 stays
    // set, mask0 becomes 0xfffc0083, and the reflective branch runs. In the direct branch, the !!
    // on stage and the other non-null defaulted values cannot fail, because their bit is cleared
    // only after a non-null read.
    if (mask0 == 0xfffc0003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LeadDetailDto(
        lead_id = leadId ?: throw Util.missingProperty("lead_id", "lead_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        assigned_to = assignedTo,
        assigned_to_name = assignedToName,
        stage = stage!!,
        enquiry = enquiry!!,
        source = source,
        city = city,
        phone = phone,
        email = email,
        company = company,
        created_at = createdAt,
        follow_up_bucket = followUpBucket!!,
        follow_up = followUp,
        extra = extra!!,
        view_status = viewStatus!!,
        opened_by_name = openedByName,
        opened_at = openedAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<LeadDetailDto> = this.constructorRef ?:
          LeadDetailDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, FollowUpInfoDto::class.java,
          List::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // Arguments follow the declared parameter order, then mask0, then null for the
      // DefaultConstructorMarker slot. For parameters whose bit is set, the passed null is
      // replaced by the declared default.
      return localConstructor.newInstance(
          leadId ?: throw Util.missingProperty("lead_id", "lead_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          assignedTo,
          assignedToName,
          stage,
          enquiry,
          source,
          city,
          phone,
          email,
          company,
          createdAt,
          followUpBucket,
          followUp,
          extra,
          viewStatus,
          openedByName,
          openedAt,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property under its JSON key, in the same order as the options table; null
   * properties go through writer null handling, so whether their key appears depends on the
   * writer's serializeNulls setting. A null DTO is rejected, so callers wanting null output must
   * wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: LeadDetailDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lead_id")
    stringAdapter.toJson(writer, value_.lead_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("assigned_to")
    nullableStringAdapter.toJson(writer, value_.assigned_to)
    writer.name("assigned_to_name")
    nullableStringAdapter.toJson(writer, value_.assigned_to_name)
    writer.name("stage")
    stringAdapter.toJson(writer, value_.stage)
    writer.name("enquiry")
    stringAdapter.toJson(writer, value_.enquiry)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.created_at)
    writer.name("follow_up_bucket")
    stringAdapter.toJson(writer, value_.follow_up_bucket)
    writer.name("follow_up")
    nullableFollowUpInfoDtoAdapter.toJson(writer, value_.follow_up)
    writer.name("extra")
    listOfExtraFieldDtoAdapter.toJson(writer, value_.extra)
    writer.name("view_status")
    stringAdapter.toJson(writer, value_.view_status)
    writer.name("opened_by_name")
    nullableStringAdapter.toJson(writer, value_.opened_by_name)
    writer.name("opened_at")
    nullableStringAdapter.toJson(writer, value_.opened_at)
    writer.endObject()
  }
}
