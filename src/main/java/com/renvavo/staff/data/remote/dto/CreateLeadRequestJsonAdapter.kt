/*
 * Converts CreateLeadRequest to and from JSON for Moshi. fromJson reads keys in any order into
 * local variables, skips unknown keys and rejects an explicit null for name or phone, while a bit
 * mask records which optional keys appeared. When every optional key appeared it calls the primary
 * constructor. Otherwise it calls the Kotlin default-argument constructor, found by reflection and
 * cached, so absent keys take their declared defaults. toJson writes all thirteen keys in
 * declaration order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("RedundantVisibilityModifier")
public class CreateLeadRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateLeadRequest>() {
    /**
     * The key order here fixes the index selectName returns, and those indexes must match the when
     * branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "phone",
        "email", "city", "company", "enquiry", "source", "stage", "remark",
        "follow_up_date", "follow_up_type", "assigned_to", "allow_duplicate")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "allow_duplicate")

    @Volatile
    private var constructorRef: Constructor<CreateLeadRequest>? = null

    /**
     * Capacity 39 is exactly the length of the built text: 21 characters for the prefix, 17 for
     * the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("CreateLeadRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): CreateLeadRequest {
        var name: String? = null
        var phone: String? = null
        var email: String? = null
        var city: String? = null
        var company: String? = null
        var enquiry: String? = null
        var source: String? = null
        var stage: String? = null
        var remark: String? = null
        var follow_up_date: String? = null
        var follow_up_type: String? = null
        var assigned_to: String? = null
        var allow_duplicate: Boolean? = null
        // All bits start set, and reading an optional key clears the bit at its constructor
        // position: email is bit 2 (value 4), up to allow_duplicate at bit 12 (value 4096); bits 0
        // and 1, for name and phone, are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field fails here, while an absent key
                    // fails later, when the constructor arguments are built.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)

                }
                1 -> {
                    phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone",
                        "phone", reader)

                }
                2 -> {
                    // An explicit null still clears the bit, so null is passed as a value rather
                    // than taken as the default; for this class both are null.
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    company = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    enquiry = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    stage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    remark = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    follow_up_date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }
                10 -> {
                    follow_up_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1024.inv())
                }
                11 -> {
                    assigned_to = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2048.inv())
                }
                12 -> {
                    allow_duplicate = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (4096.inv())
                }
            }
        }
        reader.endObject()
        // -8189 is -1 with bits 2 through 12 cleared (-1 - 8188), meaning every optional key was
        // present and no default is needed. A body with only name, phone and email leaves mask0 at
        // -5 and takes the reflective path.
        if (mask0 == -8189) {
            return CreateLeadRequest(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
                email = email,
                city = city,
                company = company,
                enquiry = enquiry,
                source = source,
                stage = stage,
                remark = remark,
                follow_up_date = follow_up_date,
                follow_up_type = follow_up_type,
                assigned_to = assigned_to,
                allow_duplicate = allow_duplicate
            )
        } else {
            // The Int parameter receives mask0 and the trailing marker parameter selects the
            // default-argument constructor; a set bit tells it to use that parameter's default
            // instead of the passed value.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CreateLeadRequest> = this.constructorRef ?:
                CreateLeadRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }

            // Arguments must follow declaration order so that each one lines up with its mask bit.
            return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
                phone ?: throw Util.missingProperty("phone", "phone", reader),
                email,
                city,
                company,
                enquiry,
                source,
                stage,
                remark,
                follow_up_date,
                follow_up_type,
                assigned_to,
                allow_duplicate,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreateLeadRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including those whose value is null; whether a null key reaches
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("company")
        nullableStringAdapter.toJson(writer, value_.company)
        writer.name("enquiry")
        nullableStringAdapter.toJson(writer, value_.enquiry)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("stage")
        nullableStringAdapter.toJson(writer, value_.stage)
        writer.name("remark")
        nullableStringAdapter.toJson(writer, value_.remark)
        writer.name("follow_up_date")
        nullableStringAdapter.toJson(writer, value_.follow_up_date)
        writer.name("follow_up_type")
        nullableStringAdapter.toJson(writer, value_.follow_up_type)
        writer.name("assigned_to")
        nullableStringAdapter.toJson(writer, value_.assigned_to)
        writer.name("allow_duplicate")
        nullableBooleanAdapter.toJson(writer, value_.allow_duplicate)
        writer.endObject()
    }
}
