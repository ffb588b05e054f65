/*
 * Converts AppPermissionsDto to and from a JSON object with keys attendance, leads, tasks and
 * reports. It uses one nested adapter per type, and attendance and reports share the FeatureDto
 * adapter. fromJson marks the keys it finds in a bit mask. It then calls the plain constructor if
 * all four came, or else Kotlin's defaults constructor, which is found by reflection once and
 * cached. toJson always writes all four keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppPermissionsDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppPermissionsDto>() {
    /**
     * Key order fixes the indexes selectName returns, so cases 0 to 3 below depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("attendance", "leads", "tasks",
        "reports")

    private val featureDtoAdapter: JsonAdapter<FeatureDto> =
        moshi.adapter(FeatureDto::class.java, emptySet(), "attendance")

    private val leadPermsDtoAdapter: JsonAdapter<LeadPermsDto> =
        moshi.adapter(LeadPermsDto::class.java, emptySet(), "leads")

    private val taskPermsDtoAdapter: JsonAdapter<TaskPermsDto> =
        moshi.adapter(TaskPermsDto::class.java, emptySet(), "tasks")

    /**
     * Volatile cache of the reflective constructor; a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppPermissionsDto>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AppPermissionsDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AppPermissionsDto {
        var attendance: FeatureDto? = null
        var leads: LeadPermsDto? = null
        var tasks: TaskPermsDto? = null
        var reports: FeatureDto? = null
        // All bits start set, and reading parameter n clears bit n, so a bit still set means that
        // parameter takes its default.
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
                    // A present key with a JSON null value throws; only omitting the key yields
                    // the default.
                    attendance = featureDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("attendance", "attendance", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    leads = leadPermsDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("leads", "leads", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    tasks = taskPermsDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("tasks", "tasks", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    reports = featureDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("reports", "reports", reader)
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // All four properties were present, so no defaults are needed.
        if (mask0 == -16) {
            // -1 with bits 0 to 3 cleared is -16, so the non-null assertions below cannot fail.
            return AppPermissionsDto(
                attendance = attendance!!,
                leads = leads!!,
                tasks = tasks!!,
                reports = reports!!,
            )
        } else {
            // Example: with only leads present, mask0 is -3, so bits 0, 2 and 3 stay set and
            // attendance, tasks and reports get their defaults; the nulls passed for them are
            // ignored.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppPermissionsDto> =
                this.constructorRef ?: AppPermissionsDto::class.java.getDeclaredConstructor(
                    FeatureDto::class.java, LeadPermsDto::class.java,
                    TaskPermsDto::class.java, FeatureDto::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter of the defaults constructor.
            return localConstructor.newInstance(attendance, leads, tasks, reports, mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppPermissionsDto?) {
        // Null input throws, so nullable values need a null-safe wrapper of this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attendance")
        featureDtoAdapter.toJson(writer, value_.attendance)
        writer.name("leads")
        leadPermsDtoAdapter.toJson(writer, value_.leads)
        writer.name("tasks")
        taskPermsDtoAdapter.toJson(writer, value_.tasks)
        writer.name("reports")
        featureDtoAdapter.toJson(writer, value_.reports)
        writer.endObject()
    }
}
