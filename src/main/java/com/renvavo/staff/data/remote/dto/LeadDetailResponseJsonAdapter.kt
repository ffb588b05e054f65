/*
 * Converts LeadDetailResponse to and from a JSON object with seven keys, passing each value to a
 * Moshi adapter for its declared type. Reading matches each key against a prebuilt options table
 * and keeps the decoded value in a local. It also records in a bit mask which of the six defaulted
 * properties arrived. When all six arrive it calls the primary constructor; otherwise it looks up
 * a constructor that takes the mask once, caches it and uses it so Kotlin fills in the defaults.
 * Writing emits every property in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeadDetailResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LeadDetailResponse>() {
    /**
     * selectName returns a name's index in this list, so the when branches 0 to 6 must keep the
     * same order as these names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lead",
        "remarks", "timeline", "followups", "stages", "follow_up_types", "permissions")

    /**
     * Each delegate adapter is resolved from Moshi once, when this adapter is built; the last
     * argument names the property for error messages.
     */
    private val leadDetailDtoAdapter: JsonAdapter<LeadDetailDto> =
        moshi.adapter(LeadDetailDto::class.java, emptySet(), "lead")

    private val listOfRemarkDtoAdapter: JsonAdapter<List<RemarkDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RemarkDto::class.java), emptySet(),
        "remarks")

    private val listOfTimelineDtoAdapter: JsonAdapter<List<TimelineDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TimelineDto::class.java), emptySet(),
        "timeline")

    private val listOfFollowupHistoryDtoAdapter: JsonAdapter<List<FollowupHistoryDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, FollowupHistoryDto::class.java),
        emptySet(), "followups")

    private val listOfStageDtoAdapter: JsonAdapter<List<StageDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StageDto::class.java), emptySet(),
        "stages")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "follow_up_types")

    private val leadPermsDtoAdapter: JsonAdapter<LeadPermsDto> =
        moshi.adapter(LeadPermsDto::class.java, emptySet(), "permissions")

    @Volatile
    private var constructorRef: Constructor<LeadDetailResponse>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("LeadDetailResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LeadDetailResponse {
        var lead: LeadDetailDto? = null
        var remarks: List<RemarkDto>? = null
        var timeline: List<TimelineDto>? = null
        var followups: List<FollowupHistoryDto>? = null
        var stages: List<StageDto>? = null
        var follow_up_types: List<String>? = null
        var permissions: LeadPermsDto? = null
        // Starts with every bit set; bit n stands for constructor parameter n, and a set bit means
        // that parameter was not read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped along with their values, so extra fields from the
                    // server do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any key throws rather than being stored; a key
                    // repeated in the object keeps its last value.
                    lead = leadDetailDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lead",
                    "lead", reader)
                }
                1 -> {
                    remarks = listOfRemarkDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("remarks", "remarks", reader)
                    // Clearing bit 1 (0x02) marks remarks as present; the branches below clear
                    // bits 2 to 6 for the later parameters.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    timeline = listOfTimelineDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("timeline", "timeline", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    followups = listOfFollowupHistoryDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("followups", "followups", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    stages = listOfStageDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("stages", "stages", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    follow_up_types = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("follow_up_types", "follow_up_types", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    permissions = leadPermsDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("permissions", "permissions", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff81 has every bit set except 0x02 through 0x40, meaning all six defaulted
        // properties were read. Bit 0 for lead is never cleared, because lead has no default and
        // is checked separately.
        if (mask0 == 0xffffff81.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return LeadDetailResponse(
                lead = lead ?: throw Util.missingProperty("lead", "lead", reader),
                remarks = remarks!!,
                timeline = timeline!!,
                followups = followups!!,
                stages = stages!!,
                follow_up_types = follow_up_types!!,
                permissions = permissions!!,
            )
        } else {
            // Example: if only stages is missing, mask0 is 0xffffff91, so this path runs. The set
            // 0x10 bit makes the constructor use the default for stages and ignore the null passed
            // for it.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LeadDetailResponse> = this.constructorRef ?:
                LeadDetailResponse::class.java.getDeclaredConstructor(LeadDetailDto::class.java,
                List::class.java, List::class.java, List::class.java, List::class.java,
                List::class.java, LeadPermsDto::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that only sets this constructor's
            // signature apart; lead is still required and throws when absent.
            val `value` = localConstructor.newInstance(
                lead ?: throw Util.missingProperty("lead", "lead", reader),
                remarks,
                timeline,
                followups,
                stages,
                follow_up_types,
                permissions,
                mask0,
                null,
            )
            return `value`
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrapping the adapter with nullSafe allows
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: LeadDetailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written, even one holding its default, under the same key names the
        // reader matches.
        writer.name("lead")
        leadDetailDtoAdapter.toJson(writer, value_.lead)
        writer.name("remarks")
        listOfRemarkDtoAdapter.toJson(writer, value_.remarks)
        writer.name("timeline")
        listOfTimelineDtoAdapter.toJson(writer, value_.timeline)
        writer.name("followups")
        listOfFollowupHistoryDtoAdapter.toJson(writer, value_.followups)
        writer.name("stages")
        listOfStageDtoAdapter.toJson(writer, value_.stages)
        writer.name("follow_up_types")
        listOfStringAdapter.toJson(writer, value_.follow_up_types)
        writer.name("permissions")
        leadPermsDtoAdapter.toJson(writer, value_.permissions)
        writer.endObject()
    }
}
