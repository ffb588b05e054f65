/*
 * Converts PointDto objects to and from JSON objects with eight snake_case keys, using Moshi's
 * streaming reader and writer. fromJson reads keys in any order into locals and skips unknown
 * keys. A bit mask records which of the four defaulted parameters appeared. If all four appeared
 * it calls the plain constructor; otherwise it calls the synthetic defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes every field back in a fixed order through
 * per-type delegate adapters built once from the Moshi instance.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PointDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PointDto>() {
    /**
     * Order matters: selectName returns the position of the matched name in this list, and the
     * when in fromJson maps that index to a field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location_id", "kind", "latitude",
            "longitude", "accuracy", "battery_level", "is_mock", "captured_at")

    /**
     * One String adapter serves location_id, kind and captured_at.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "location_id")

    /**
     * Primitive double adapter for latitude and longitude, which cannot hold null.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "latitude")

    /**
     * Boxed Double adapter, so accuracy may be read and written as null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "accuracy")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "battery_level")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "is_mock")

    /**
     * The reflective lookup of the defaults constructor is stored here after first use; concurrent
     * first calls may each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<PointDto>? = null

    /**
     * Capacity 30 is exactly the length of GeneratedJsonAdapter(PointDto).
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("PointDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PointDto {
        var locationId: String? = null
        var kind: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var accuracy: Double? = null
        var batteryLevel: Int? = null
        var isMock: Boolean? = false
        var capturedAt: String? = null
        // A set bit means the parameter at that index takes its default. Starting at -1 marks
        // every parameter as missing, and a case clears its bit when its key is read: kind is bit
        // 1, accuracy bit 4, battery_level bit 5 and is_mock bit 6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for a required key fails here at once, whereas an absent
                    // key is reported only after the object ends.
                    locationId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("location_id", "location_id", reader)
                }
                1 -> {
                    kind = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("kind", "kind", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    latitude = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("latitude", "latitude", reader)
                }
                3 -> {
                    longitude = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("longitude", "longitude", reader)
                }
                4 -> {
                    // A JSON null is accepted and still clears the bit, so it overrides the
                    // parameter's default.
                    accuracy = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    batteryLevel = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    isMock = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("is_mock", "is_mock", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    capturedAt = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("captured_at", "captured_at", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff8d is -1 with bits 1, 4, 5 and 6 cleared (0x02+0x10+0x20+0x40 = 0x72). It means
        // all four defaulted keys were seen, so kind and isMock hold read values and the casts
        // succeed.
        if (mask0 == 0xffffff8d.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return PointDto(
                locationId ?: throw Util.missingProperty("location_id", "location_id", reader),
                kind as kotlin.String,
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                accuracy,
                batteryLevel,
                isMock as Boolean,
                capturedAt ?: throw Util.missingProperty("captured_at", "captured_at", reader)
            )
        } else {
            // Example: JSON without kind and is_mock leaves mask0 at 0xffffffcf. Bits 1 and 6 stay
            // set, so this constructor fills those two parameters from their defaults and ignores
            // the kind and isMock locals passed for them.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<PointDto> = this.constructorRef ?:
                    PointDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Double::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, then a null value for
            // the marker parameter.
            return localConstructor.newInstance(
                locationId ?: throw Util.missingProperty("location_id", "location_id", reader),
                kind,
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                accuracy,
                batteryLevel,
                isMock,
                capturedAt ?: throw Util.missingProperty("captured_at", "captured_at", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PointDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in options order, including accuracy and battery_level, which are
        // handed to the writer as null rather than skipped here.
        writer.beginObject()
        writer.name("location_id")
        stringAdapter.toJson(writer, value.location_id)
        writer.name("kind")
        stringAdapter.toJson(writer, value.kind)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("accuracy")
        nullableDoubleAdapter.toJson(writer, value.accuracy)
        writer.name("battery_level")
        nullableIntAdapter.toJson(writer, value.battery_level)
        writer.name("is_mock")
        booleanAdapter.toJson(writer, value.is_mock)
        writer.name("captured_at")
        stringAdapter.toJson(writer, value.captured_at)
        writer.endObject()
    }
}
