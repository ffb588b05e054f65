/*
 * Reads and writes the OfficeDto JSON object with Moshi, mapping the keys name, latitude,
 * longitude and radius_meters to constructor arguments. fromJson reads each key with the shared
 * string or double adapter and records in a bit mask whether radius_meters appeared. If it did,
 * the plain constructor is called. Otherwise the Kotlin default-argument constructor is found once
 * by reflection, cached and given the mask. toJson writes all four keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfficeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OfficeDto>() {
    /**
     * The order of these keys sets the indices 0 to 3 that selectName returns in fromJson, so it
     * must stay in step with the when branches.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("name", "latitude", "longitude", "radius_meters")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "latitude")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("OfficeDto").append(')') }

    /**
     * Set the first time the reflective path runs; if several threads arrive at once, each may
     * look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<OfficeDto>? = null

    override fun fromJson(reader: JsonReader): OfficeDto? {
        var name: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        // 0.0 is a placeholder passed when the key is absent; bit 3 of the mask then makes the
        // constructor use its declared default instead.
        var radius_meters: Double? = 0.0
        // All bits start set, meaning every defaultable parameter is missing; only bit 3 (value 8,
        // for radius_meters) is ever cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            0 -> {
                // An explicit JSON null fails here with unexpectedNull, while a key that is
                // missing fails later with missingProperty.
                name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
            }
            1 -> {
                latitude = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("latitude", "latitude", reader)
            }
            2 -> {
                longitude = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("longitude", "longitude", reader)
            }
            3 -> {
                radius_meters = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("radius_meters", "radius_meters", reader)
                // Clear the default bit: radius_meters was present in the JSON.
                mask0 = mask0 and 0xfffffff7.toInt()
            }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // With radius_meters present, the mask is -1 with bit 3 cleared, 0xfffffff7, so no default
        // is needed.
        if (mask0 == 0xfffffff7.toInt()) {
            return OfficeDto(
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                    longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                    radius_meters = radius_meters!!
            )
        } else {
            // Example: {"name":"A","latitude":1.0,"longitude":2.0} leaves the mask at -1, so the
            // synthetic constructor gets the 0.0 placeholder and applies the radius_meters
            // default; the trailing null fills its marker parameter.
            val localConstructor: Constructor<OfficeDto> = this.constructorRef ?:
                    OfficeDto::class.java.getDeclaredConstructor(String::class.java,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                    latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                    longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                    radius_meters,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: OfficeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("radius_meters")
        doubleAdapter.toJson(writer, value_.radius_meters)
        writer.endObject()
    }
}
