/*
 * Converts PhotoResponse to and from JSON, reading ok as a primitive boolean and picture as a
 * nullable string. Bit 0 of the mask tracks ok and bit 1 tracks picture. Only when both keys
 * appear does fromJson call the constructor directly. Otherwise it uses the cached reflective
 * default-argument constructor so that absent fields take their declared defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PhotoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PhotoResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "picture")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "picture")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PhotoResponse").append(')') }

    @Volatile
    private var constructorRef: Constructor<PhotoResponse>? = null

    override fun fromJson(reader: JsonReader): PhotoResponse? {
        var ok: Boolean? = false
        var picture: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key, which is
            // then skipped along with its value.
            when (reader.selectName(options)) {
            0 -> {
                // ok rejects an explicit null, unlike picture.
                ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                // Clear the default bit: ok was present in the JSON.
                mask0 = mask0 and 0xfffffffe.toInt()
            }
            1 -> {
                // An explicit null is accepted here and still counts as present, so it clears bit
                // 1.
                picture = nullableStringAdapter.fromJson(reader)
                // Clear the default bit: picture was present in the JSON.
                mask0 = mask0 and 0xfffffffd.toInt()
            }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys appeared.
        if (mask0 == 0xfffffffc.toInt()) {
            return PhotoResponse(
                    ok = ok!!,
                    picture = picture
            )
        } else {
            // Example: {"picture":"x"} leaves the mask at 0xfffffffd with bit 0 still set, so ok
            // becomes its default true instead of the false placeholder.
            val localConstructor: Constructor<PhotoResponse> = this.constructorRef ?:
                    PhotoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                ok,
                picture,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PhotoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("picture")
        nullableStringAdapter.toJson(writer, value_.picture)
        writer.endObject()
    }
}
