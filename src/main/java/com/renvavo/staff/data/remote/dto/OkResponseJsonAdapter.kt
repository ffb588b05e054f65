/*
 * Converts OkResponse to and from a JSON object whose one boolean key is ok. Bit 0 of a mask
 * records whether ok appeared. If it did, the constructor is called directly; otherwise a cached
 * reflective default-argument constructor fills in the declared default, true.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OkResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OkResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "ok")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("OkResponse").append(')') }

    @Volatile
    private var constructorRef: Constructor<OkResponse>? = null

    override fun fromJson(reader: JsonReader): OkResponse? {
        // false is only a placeholder; when ok is absent, bit 0 stays set and the declared default
        // true is used instead.
        var ok: Boolean? = false
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            0 -> {
                ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                // Clear the default bit: ok was present in the JSON.
                mask0 = mask0 and 0xfffffffe.toInt()
            }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared, the case where ok was read from the JSON.
        if (mask0 == 0xfffffffe.toInt()) {
            return OkResponse(
                    ok = ok!!
            )
        } else {
            // Example: parsing {} keeps the mask at -1, so this path builds OkResponse(ok = true);
            // the trailing null fills the constructor's marker parameter.
            val localConstructor: Constructor<OkResponse> = this.constructorRef ?:
                    OkResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            return localConstructor.newInstance(
                ok,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: OkResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.endObject()
    }
}
