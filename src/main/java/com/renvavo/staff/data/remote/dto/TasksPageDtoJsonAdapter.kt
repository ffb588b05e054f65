/*
 * Reads and writes TasksPageDto as JSON with Moshi. Each field is delegated to an adapter that is
 * built once in the constructor. fromJson records which of the eight keys it saw in a bitmask. It
 * then builds the object either through the primary constructor or through Kotlin's defaults
 * constructor, which it looks up by reflection and caches. toJson always writes all eight keys in
 * a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [TasksPageDto].
 */
class TasksPageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TasksPageDto>() {

    /**
     * The order here is fixed, because selectName returns a key's position in this list, and the
     * when branches in fromJson match on those positions (0 is items, 7 is assignees).
     */
    private val options = JsonReader.Options.of(
        "items", "total", "page", "pages", "counts", "permissions", "scope", "assignees",
    )

    private val listOfTaskItemDtoAdapter: JsonAdapter<List<TaskItemDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, TaskItemDto::class.java),
            emptySet(), "items",
        )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "total")
    private val taskCountsDtoAdapter: JsonAdapter<TaskCountsDto> =
        moshi.adapter(TaskCountsDto::class.java, emptySet(), "counts")
    private val taskPermsDtoAdapter: JsonAdapter<TaskPermsDto> =
        moshi.adapter(TaskPermsDto::class.java, emptySet(), "permissions")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "scope")
    private val nullableListOfAssigneeDtoAdapter: JsonAdapter<List<AssigneeDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AssigneeDto::class.java),
            emptySet(), "assignees",
        )

    /**
     * Caches the reflective constructor lookup. Two threads may both look it up, and each stores
     * an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TasksPageDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TasksPageDto)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): TasksPageDto {
        // The 0 placeholders for the Int fields let them be passed to newInstance without a null.
        // Where the field was absent, the defaults constructor ignores the value, so page still
        // becomes 1.
        var items: List<TaskItemDto>? = null
        var total: Int? = 0
        var page: Int? = 0
        var pages: Int? = 0
        var counts: TaskCountsDto? = null
        var permissions: TaskPermsDto? = null
        var scope: String? = null
        var assignees: List<AssigneeDto>? = null
        // All bits start set. Bits 0 to 7 are cleared as their keys are read, so a set bit marks a
        // key that was absent.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    items = listOfTaskItemDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("items", "items", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    total = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("total", "total", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    page = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("page", "page", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    pages = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("pages", "pages", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    counts = taskCountsDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("counts", "counts", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    permissions = taskPermsDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    scope = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("scope", "scope", reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    // An explicit null is accepted here, unlike the other fields, and it still
                    // clears bit 7.
                    assignees = nullableListOfAssigneeDtoAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
            }
        }
        // If all eight keys were read, bits 0 to 7 are clear and mask is -1 with 0xFF removed,
        // which is -256. For example, if only items and total were present, the mask is -1 and
        // ~0x3, which is -4, so the else branch runs.
        reader.endObject()

        // All fields present: call the primary constructor directly; otherwise use the defaults constructor.
        return if (mask == -256) {
            TasksPageDto(
                items = items!!,
                total = total!!,
                page = page!!,
                pages = pages!!,
                counts = counts!!,
                permissions = permissions!!,
                scope = scope!!,
                assignees = assignees,
            )
        } else {
            // This matches the synthetic constructor: the eight field types, then the Int mask,
            // then the marker. Its parameter list must change if TasksPageDto gains, loses or
            // reorders a field.
            val localConstructor = constructorRef
                ?: TasksPageDto::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    TaskCountsDto::class.java,
                    TaskPermsDto::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // For each parameter whose mask bit is still set, the constructor uses the declared
            // default, such as scope "assigned", and ignores the value passed here. The trailing
            // null fills the marker slot.
            localConstructor.newInstance(
                items, total, page, pages, counts, permissions, scope, assignees, mask, null,
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: TasksPageDto?) {
        // A null value is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("items"); listOfTaskItemDtoAdapter.toJson(writer, value_.items)
        writer.name("total"); intAdapter.toJson(writer, value_.total)
        writer.name("page"); intAdapter.toJson(writer, value_.page)
        writer.name("pages"); intAdapter.toJson(writer, value_.pages)
        writer.name("counts"); taskCountsDtoAdapter.toJson(writer, value_.counts)
        writer.name("permissions"); taskPermsDtoAdapter.toJson(writer, value_.permissions)
        writer.name("scope"); stringAdapter.toJson(writer, value_.scope)
        writer.name("assignees"); nullableListOfAssigneeDtoAdapter.toJson(writer, value_.assignees)
        writer.endObject()
    }
}
