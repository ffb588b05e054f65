/*
 * Converts LeadsReportDto to and from JSON through Moshi. fromJson matches each key against the
 * options table and reads its value with the shared int or list adapter. It also clears one mask
 * bit for each field it sees. The final mask decides between the plain constructor and a
 * reflectively found defaults constructor, which is cached in constructorRef for later calls.
 * toJson writes all eight fields in a fixed order and rejects a null value.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeadsReportDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LeadsReportDto>() {
    /**
     * The index of each name here is the branch number that selectName returns in fromJson, so
     * reordering this list means renumbering those branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "assigned",
        "new_in_period",
        "won",
        "follow_ups_done",
        "overdue_follow_ups",
        "remarks_added",
        "stage_changes",
        "by_stage",
    )

    /**
     * One adapter serves all seven integer fields, even though it is looked up under the name
     * assigned.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "assigned")

    private val listOfStageCountDtoAdapter: JsonAdapter<List<StageCountDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StageCountDto::class.java),
        emptySet(), "by_stage")

    /**
     * Volatile so that a constructor found on one thread is seen by others; a race between threads
     * at most repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LeadsReportDto>? = null

    /**
     * The capacity 36 is the exact length of GeneratedJsonAdapter(LeadsReportDto): 21 + 14 + 1
     * characters.
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("LeadsReportDto").append(')')
        }

    override fun fromJson(reader: JsonReader): LeadsReportDto {
        // These starting values are placeholders; a field absent from the JSON keeps its mask bit
        // set, and the defaults constructor then ignores the value passed for it.
        var assigned: Int? = 0
        var new_in_period: Int? = 0
        var won: Int? = 0
        var follow_ups_done: Int? = 0
        var overdue_follow_ups: Int? = 0
        var remarks_added: Int? = 0
        var stage_changes: Int? = 0
        var by_stage: List<StageCountDto>? = null
        // All bits start set and bit n is cleared when the field at options index n is read, so a
        // bit still set marks a key that never appeared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of these fields is rejected with a
                // JsonDataException naming the field, rather than being stored.
                0 -> {
                    assigned =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "assigned",
                                "assigned",
                                reader,
                            )
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    new_in_period =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "new_in_period",
                                "new_in_period",
                                reader,
                            )
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    won = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("won", "won", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    follow_ups_done =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "follow_ups_done",
                                "follow_ups_done",
                                reader,
                            )
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    overdue_follow_ups =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "overdue_follow_ups",
                                "overdue_follow_ups",
                                reader,
                            )
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    remarks_added =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "remarks_added",
                                "remarks_added",
                                reader,
                            )
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    stage_changes = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "stage_changes",
                            "stage_changes",
                            reader,
                        )
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    by_stage = listOfStageCountDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("by_stage", "by_stage", reader)
                    mask = mask and 0x80.inv()
                }
                -1 -> {
                    // selectName returns -1 for a name not in options; the name and its whole
                    // value are skipped, so unknown keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all eight low bits were cleared, so every key appeared. For example, if
        // won is missing, bit 0x4 stays set, the mask is 0xffffff04, and the reflective path below
        // runs instead.
        if (mask == 0xffffff00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LeadsReportDto(
                assigned = assigned!!,
                new_in_period = new_in_period!!,
                won = won!!,
                follow_ups_done = follow_ups_done!!,
                overdue_follow_ups = overdue_follow_ups!!,
                remarks_added = remarks_added!!,
                stage_changes = stage_changes!!,
                by_stage = by_stage!!,
            )
        }
        // Reflectively invoke the synthetic defaults constructor (cached after first call)
        val localConstructor: Constructor<LeadsReportDto> = this.constructorRef ?:
            LeadsReportDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The mask tells the defaults constructor which arguments to replace with their declared
        // defaults, and the trailing null fills the marker parameter that only sets this
        // constructor's signature apart.
        return localConstructor.newInstance(
                assigned, new_in_period, won,
                follow_ups_done, overdue_follow_ups, remarks_added,
                stage_changes, by_stage, mask, null)
    }

    override fun toJson(
        writer: JsonWriter,
        value_: LeadsReportDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in the same order as the options table, and every field is always
        // written, so the output never depends on defaults when it is read back.
        writer.beginObject()
        writer.name("assigned")
        intAdapter.toJson(writer, value_.assigned)
        writer.name("new_in_period")
        intAdapter.toJson(writer, value_.new_in_period)
        writer.name("won")
        intAdapter.toJson(writer, value_.won)
        writer.name("follow_ups_done")
        intAdapter.toJson(writer, value_.follow_ups_done)
        writer.name("overdue_follow_ups")
        intAdapter.toJson(writer, value_.overdue_follow_ups)
        writer.name("remarks_added")
        intAdapter.toJson(writer, value_.remarks_added)
        writer.name("stage_changes")
        intAdapter.toJson(writer, value_.stage_changes)
        writer.name("by_stage")
        listOfStageCountDtoAdapter.toJson(writer, value_.by_stage)
        writer.endObject()
    }
}
