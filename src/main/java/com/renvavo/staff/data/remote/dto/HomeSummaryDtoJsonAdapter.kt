/*
 * Maps a JSON object with the keys permissions, leads and tasks to and from HomeSummaryDto by
 * delegating each nested object to its own Moshi adapter. fromJson rejects a null permissions
 * value but accepts null for leads and tasks, and clears a mask bit for each key it sees. When all
 * three keys are present, it calls the constructor directly. Otherwise a cached reflective
 * default-argument constructor supplies the missing values. toJson always writes all three keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeSummaryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HomeSummaryDto>() {

    /**
     * The index of each name matches its mask bit: permissions is 0, leads is 1 and tasks is 2.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("permissions", "leads", "tasks")

    private val appPermissionsDtoAdapter: JsonAdapter<AppPermissionsDto> =
        moshi.adapter(AppPermissionsDto::class.java, emptySet(), "permissions")
    private val nullableHomeLeadsDtoAdapter: JsonAdapter<HomeLeadsDto?> =
        moshi.adapter(HomeLeadsDto::class.java, emptySet(), "leads")
    private val nullableHomeTasksDtoAdapter: JsonAdapter<HomeTasksDto?> =
        moshi.adapter(HomeTasksDto::class.java, emptySet(), "tasks")

    /**
     * The constructor is looked up once and reused; volatile makes the cached reference visible
     * across threads.
     */
    @Volatile
    private var constructorRef: Constructor<HomeSummaryDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HomeSummaryDto)"

    override fun fromJson(reader: JsonReader): HomeSummaryDto {
        var permissions: AppPermissionsDto? = null
        var leads: HomeLeadsDto? = null
        var tasks: HomeTasksDto? = null

        // A cleared bit marks a field read from JSON; set bits fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Only permissions may not be null, so a JSON null here throws.
                    permissions = appPermissionsDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    // An explicit JSON null still clears bit 1, so leads ends up null because it
                    // was read, not because of the default.
                    leads = nullableHomeLeadsDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    tasks = nullableHomeTasksDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The cast below cannot fail: bit 0 is cleared only after permissions received a non-null
        // value.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return HomeSummaryDto(
                permissions = permissions as AppPermissionsDto,
                leads = leads,
                tasks = tasks,
            )
        }
        // If permissions is missing, it stays null here, but bit 0 remains set, so the constructor
        // substitutes AppPermissionsDto() for it. For example, {tasks: {}} gives the mask
        // 0xFFFFFFFB.
        val localConstructor: Constructor<HomeSummaryDto> = this.constructorRef ?: HomeSummaryDto::class.java
            .getDeclaredConstructor(
                AppPermissionsDto::class.java,
                HomeLeadsDto::class.java,
                HomeTasksDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorRef = it }
        return localConstructor.newInstance(permissions, leads, tasks, mask0, null)
    }

    /**
     * A null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: HomeSummaryDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("permissions")
        appPermissionsDtoAdapter.toJson(writer, value.permissions)
        // The leads and tasks keys are written even when their values are null.
        writer.name("leads")
        nullableHomeLeadsDtoAdapter.toJson(writer, value.leads)
        writer.name("tasks")
        nullableHomeTasksDtoAdapter.toJson(writer, value.tasks)
        writer.endObject()
    }
}
