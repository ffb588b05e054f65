/*
 * Converts ApproveTaskRequest to and from a JSON object with keys action and comment. action is
 * required and non-null, while comment may be null or absent. fromJson tracks only whether comment
 * was seen, and picks either the plain constructor or Kotlin's defaults constructor, which is
 * looked up by reflection once and cached. toJson always writes both keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ApproveTaskRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApproveTaskRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("action", "comment")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "comment")

    @Volatile
    private var constructorRef: Constructor<ApproveTaskRequest>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ApproveTaskRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ApproveTaskRequest {
        var action: String? = null
        var comment: String? = null
        // Only bit 1, for comment, is ever cleared; action has no default, so the mask never
        // tracks it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null action value throws here, and a missing action throws later through
                // missingProperty, so both cases fail.
                0 -> action = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("action", "action", reader)
                1 -> {
                    // An explicit JSON null is kept as null and still clears the bit, since the
                    // key was present.
                    comment = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // "comment" was present, so the default is not needed.
        if (mask0 == -3) {
            @Suppress("UNCHECKED_CAST")
            return ApproveTaskRequest(
                action = action ?: throw Util.missingProperty("action", "action", reader),
                comment = comment,
            )
        } else {
            // Example: a body with only action leaves mask0 at -1, so bit 1 stays set and comment
            // gets its default; the null passed for it is ignored.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ApproveTaskRequest> =
                this.constructorRef ?: ApproveTaskRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The final null fills the marker parameter of the defaults constructor.
            return localConstructor.newInstance(
                action ?: throw Util.missingProperty("action", "action", reader),
                comment,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ApproveTaskRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.endObject()
    }
}
