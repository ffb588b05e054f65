/*
 * Reads and writes LeadPermsDto as a JSON object of six boolean keys using Moshi's streaming API.
 * fromJson reads each known key through a primitive boolean adapter, rejects JSON nulls and skips
 * unknown names. It clears one mask bit for each key it sees. When all six keys appeared, it calls
 * the constructor directly; otherwise it calls Kotlin's defaults-aware constructor by reflection,
 * so missing flags take the class defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeadPermsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LeadPermsDto>() {
    /**
     * Index in this table equals the mask bit used in fromJson: view is bit 0 (0x1) through
     * all_leads at bit 5 (0x20).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("view", "edit", "remarks",
        "followup", "create", "all_leads")

    /**
     * A JSON null for any flag ends in an error rather than a null flag.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "view")

    @Volatile
    private var constructorRef: Constructor<LeadPermsDto>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("LeadPermsDto").append(')')
        }

    override fun fromJson(reader: JsonReader): LeadPermsDto {
        // Locals start at false rather than null, so values passed for absent keys are never null;
        // the mask, not these values, tells the constructor which flags to default.
        var view: Boolean? = false
        var edit: Boolean? = false
        var remarks: Boolean? = false
        var followup: Boolean? = false
        var create: Boolean? = false
        var all_leads: Boolean? = false
        // All bits set; each branch clears bit n for options index n.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    view = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("view", "view", reader)
                    mask0 = mask0 and 0x0000_0001.inv()
                }
                1 -> {
                    edit = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("edit", "edit", reader)
                    mask0 = mask0 and 0x0000_0002.inv()
                }
                2 -> {
                    remarks = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("remarks", "remarks", reader)
                    mask0 = mask0 and 0x0000_0004.inv()
                }
                3 -> {
                    followup = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("followup", "followup", reader)
                    mask0 = mask0 and 0x0000_0008.inv()
                }
                4 -> {
                    create = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("create", "create", reader)
                    mask0 = mask0 and 0x0000_0010.inv()
                }
                5 -> {
                    all_leads = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("all_leads", "all_leads", reader)
                    mask0 = mask0 and 0x0000_0020.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFF_FFC0 is -1 with its low six bits cleared, meaning all six keys were present.
        // Example: {"view":true,"edit":false} leaves bits 2-5 set, so mask0 is 0xFFFF_FFFC and the
        // else branch runs.
        if (mask0 == 0xFFFF_FFC0.toInt()) {
            // The !! cannot throw: every local started as false and is only reassigned non-null
            // values.
            return LeadPermsDto(
                view = view!!,
                edit = edit!!,
                remarks = remarks!!,
                followup = followup!!,
                create = create!!,
                all_leads = all_leads!!
            )
        } else {
            // Six primitive booleans, the int mask and the marker type match Kotlin's
            // defaults-aware constructor for this class.
            val localConstructor: Constructor<LeadPermsDto> = this.constructorRef ?:
                LeadPermsDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Reflection unboxes the Booleans; flags whose bit is still set take their declared
            // default, and the final null fills the marker slot.
            return localConstructor.newInstance(
                view,
                edit,
                remarks,
                followup,
                create,
                all_leads,
                mask0,
                null
            )
        }
    }

    /**
     * Accepts only non-null values; nullSafe() on this adapter allows writing a null LeadPermsDto.
     */
    override fun toJson(writer: JsonWriter, value_: LeadPermsDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("view")
        booleanAdapter.toJson(writer, value_.view)
        writer.name("edit")
        booleanAdapter.toJson(writer, value_.edit)
        writer.name("remarks")
        booleanAdapter.toJson(writer, value_.remarks)
        writer.name("followup")
        booleanAdapter.toJson(writer, value_.followup)
        writer.name("create")
        booleanAdapter.toJson(writer, value_.create)
        writer.name("all_leads")
        booleanAdapter.toJson(writer, value_.all_leads)
        writer.endObject()
    }
}
