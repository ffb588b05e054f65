/*
 * Converts lead items between JSON objects and LeadItemDto in both directions using Moshi's
 * streaming reader and writer. fromJson matches each key against a fixed name table and reads it
 * with a String, nullable String or boxed Int adapter. For every defaulted parameter it sees, it
 * clears one bit of a mask. After the object ends, the mask picks the path: if every defaulted key
 * appeared, it calls the constructor directly. Otherwise it calls Kotlin's defaults-aware
 * constructor through reflection, so absent fields take LeadItemDto's declared defaults. toJson
 * writes all seventeen keys in the name table's order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeadItemDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LeadItemDto>() {
    /**
     * The position of each name here is the index selectName returns, and fromJson's when branches
     * and mask bits are keyed to those positions, so reordering or inserting a name means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lead_id", "name",
        "serial", "assigned_to", "assigned_to_name", "stage", "enquiry", "source", "city",
        "next_follow_up", "follow_up_type", "follow_up_bucket", "updated_at", "created_at",
        "view_status", "opened_by_name", "opened_at")

    /**
     * Used for fields that must not be null; a JSON null read through it comes back as null, and
     * each caller turns that into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "lead_id")

    /**
     * Boxed Int type, so a JSON null for serial reads as a Kotlin null rather than failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "serial")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assigned_to")

    @Volatile
    private var constructorRef: Constructor<LeadItemDto>? = null

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("LeadItemDto").append(')')
        }

    override fun fromJson(reader: JsonReader): LeadItemDto {
        var lead_id: String? = null
        var name: String? = null
        var serial: Int? = null
        var assigned_to: String? = null
        var assigned_to_name: String? = null
        var stage: String? = null
        var enquiry: String? = null
        var source: String? = null
        var city: String? = null
        var next_follow_up: String? = null
        var follow_up_type: String? = null
        var follow_up_bucket: String? = null
        var updated_at: String? = null
        var created_at: String? = null
        var view_status: String? = null
        var opened_by_name: String? = null
        var opened_at: String? = null
        // Starts with every bit set; bit n stands for the key at options index n and is cleared
        // once that key is read. Bits 0 and 1 (lead_id, name) are never cleared here, and both
        // values must be present on either path.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value; its bit is already clear, so the mask
            // is unchanged.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required string fails at once with unexpectedNull, while
                    // an absent lead_id is only caught after the object ends.
                    lead_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lead_id",
                            "lead_id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    // An explicit null still clears bit 2 (0x4), so a present null is passed
                    // through as null rather than replaced by the default.
                    serial = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0004.inv()
                }
                3 -> {
                    assigned_to = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0008.inv()
                }
                4 -> {
                    assigned_to_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0010.inv()
                }
                5 -> {
                    // stage, enquiry, follow_up_bucket and view_status reject JSON null but may be
                    // absent, in which case they go down the defaults path.
                    stage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stage",
                            "stage", reader)
                    mask0 = mask0 and 0x0000_0020.inv()
                }
                6 -> {
                    enquiry = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enquiry",
                            "enquiry", reader)
                    mask0 = mask0 and 0x0000_0040.inv()
                }
                7 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0080.inv()
                }
                8 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0100.inv()
                }
                9 -> {
                    next_follow_up = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0200.inv()
                }
                10 -> {
                    follow_up_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0400.inv()
                }
                11 -> {
                    follow_up_bucket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "follow_up_bucket", "follow_up_bucket", reader)
                    mask0 = mask0 and 0x0000_0800.inv()
                }
                12 -> {
                    updated_at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_1000.inv()
                }
                13 -> {
                    created_at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_2000.inv()
                }
                14 -> {
                    view_status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "view_status", "view_status", reader)
                    mask0 = mask0 and 0x0000_4000.inv()
                }
                15 -> {
                    opened_by_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_8000.inv()
                }
                16 -> {
                    opened_at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0001_0000.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFE_0003 has bits 2 through 16 clear, meaning all fifteen defaulted keys appeared;
        // bits 0-1 and 17-31 stay set from the initial -1. Example: an object missing only city
        // leaves bit 8 set, giving 0xFFFE_0103, which takes the else branch.
        if (mask0 == 0xFFFE_0003.toInt()) {
            // On this path every non-null field was read as a non-null value, so the casts cannot
            // fail; lead_id and name are still checked because no mask bit tracks them.
            @Suppress("UNCHECKED_CAST")
            return LeadItemDto(
                lead_id = lead_id ?: throw Util.missingProperty("lead_id", "lead_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                serial = serial,
                assigned_to = assigned_to,
                assigned_to_name = assigned_to_name,
                stage = stage as String,
                enquiry = enquiry as String,
                source = source,
                city = city,
                next_follow_up = next_follow_up,
                follow_up_type = follow_up_type,
                follow_up_bucket = follow_up_bucket as String,
                updated_at = updated_at,
                created_at = created_at,
                view_status = view_status as String,
                opened_by_name = opened_by_name,
                opened_at = opened_at
            )
        } else {
            // The defaults-aware constructor takes the seventeen fields plus the int mask and a
            // marker; each parameter whose bit is still set gets its declared default instead of
            // the passed value.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LeadItemDto> = this.constructorRef ?:
                LeadItemDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // A missing lead_id or name throws missingProperty before the reflective call; the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                lead_id ?: throw Util.missingProperty("lead_id", "lead_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                serial,
                assigned_to,
                assigned_to_name,
                stage,
                enquiry,
                source,
                city,
                next_follow_up,
                follow_up_type,
                follow_up_bucket,
                updated_at,
                created_at,
                view_status,
                opened_by_name,
                opened_at,
                mask0,
                null
            )
        }
    }

    /**
     * Accepts only non-null values; wrapping the adapter with nullSafe() writes a JSON null for a
     * null LeadItemDto instead.
     */
    override fun toJson(writer: JsonWriter, value_: LeadItemDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether a null pair appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("lead_id")
        stringAdapter.toJson(writer, value_.lead_id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("serial")
        nullableIntAdapter.toJson(writer, value_.serial)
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
        writer.name("next_follow_up")
        nullableStringAdapter.toJson(writer, value_.next_follow_up)
        writer.name("follow_up_type")
        nullableStringAdapter.toJson(writer, value_.follow_up_type)
        writer.name("follow_up_bucket")
        stringAdapter.toJson(writer, value_.follow_up_bucket)
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value_.updated_at)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.created_at)
        writer.name("view_status")
        stringAdapter.toJson(writer, value_.view_status)
        writer.name("opened_by_name")
        nullableStringAdapter.toJson(writer, value_.opened_by_name)
        writer.name("opened_at")
        nullableStringAdapter.toJson(writer, value_.opened_at)
        writer.endObject()
    }
}
