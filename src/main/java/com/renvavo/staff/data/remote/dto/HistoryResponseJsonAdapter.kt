/*
 * Decodes the top-level history reply into HistoryResponse and encodes it back, using the same
 * pattern as the per-day adapter. from and to are required strings, while days and summary carry
 * class defaults. fromJson tracks days and summary in a bit mask and then picks either the primary
 * constructor or the reflected defaults constructor, which is cached in constructorRef. Nested
 * values are delegated: the list adapter hands each element to Moshi's adapter for HistoryDayDto,
 * and summary goes to the adapter for HistorySummaryDto.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [HistoryResponse], in the shape of Moshi's generated adapters.
 */
class HistoryResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HistoryResponse>() {
    /**
     * These positions are the case labels in fromJson; days is 2 and summary is 3, matching the
     * mask bits they clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("from", "to", "days", "summary")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "from")

    /**
     * Built from a parameterized List<HistoryDayDto> type, so Moshi resolves a collection adapter
     * that decodes each element with its HistoryDayDto adapter.
     */
    private val listOfHistoryDayDtoAdapter: JsonAdapter<List<HistoryDayDto>> =
        moshi.adapter(
            com.squareup.moshi.Types.newParameterizedType(
                List::class.java,
                HistoryDayDto::class.java,
            ),
            emptySet(),
            "days",
        )

    private val historySummaryDtoAdapter: JsonAdapter<HistorySummaryDto> =
        moshi.adapter(
            HistorySummaryDto::class.java,
            emptySet(),
            "summary",
        )

    /**
     * Filled on the first decode that lacks days or summary; later such decodes reuse it.
     */
    @Volatile
    private var constructorRef: Constructor<HistoryResponse>? = null

    override fun fromJson(reader: JsonReader): HistoryResponse {
        var from: String? = null
        var to: String? = null
        var days: List<HistoryDayDto>? = null
        var summary: HistorySummaryDto? = null
        // Each bit of a defaulted parameter is cleared once its value is read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // from and to have no mask bits: an explicit null fails here, and absence fails at
                // construction.
                0 -> from = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "from", "from", reader,
                    )
                1 -> to = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "to", "to", reader,
                    )
                2 -> {
                    // An explicit null for days or summary throws instead of falling back to the
                    // default; only an absent key gets the default.
                    days = listOfHistoryDayDtoAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "days", "days", reader,
                        )
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    summary = historySummaryDtoAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "summary", "summary", reader,
                        )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()

        // All defaulted parameters were present, so the primary constructor can be used.
        if (mask0 == 0xfffffff3.toInt()) {
            // 0xfffffff3 has only bits 2 and 3 cleared, meaning both days and summary were read as
            // non-null, which is also why the casts below succeed.
            return HistoryResponse(
                from = from
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "from", "from", reader,
                    ),
                to = to
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "to", "to", reader,
                    ),
                days = days as List<HistoryDayDto>,
                summary = summary as HistorySummaryDto,
            )
        }
        // Otherwise the synthetic defaults constructor fills the missing values.
        val localConstructor =
            constructorRef
                ?: HistoryResponse::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        List::class.java,
                        HistorySummaryDto::class.java,
                        Int::class.java,
                        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
        // Worked case: JSON with from, to and days but no summary clears only bit 2, so mask0 is
        // 0xfffffffb; bit 3 stays set, and the constructor substitutes HistorySummaryDto() for the
        // null summary passed here.
        return localConstructor.newInstance(
            from
                ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "from", "from", reader,
                ),
            to
                ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "to", "to", reader,
                ),
            days,
            summary,
            mask0,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: HistoryResponse?,
    ) {
        // Null is refused; wrap the adapter with nullSafe() to emit JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Writes the four keys in options order; days and summary go through the same delegates
        // used for reading.
        writer.beginObject()
        writer.name("from")
        stringAdapter.toJson(writer, value_.from)
        writer.name("to")
        stringAdapter.toJson(writer, value_.to)
        writer.name("days")
        listOfHistoryDayDtoAdapter.toJson(writer, value_.days)
        writer.name("summary")
        historySummaryDtoAdapter.toJson(writer, value_.summary)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HistoryResponse)"
}
