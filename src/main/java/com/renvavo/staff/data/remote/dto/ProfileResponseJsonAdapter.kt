/*
 * Reads and writes ProfileResponse JSON with Moshi, delegating each of the five nested objects to
 * an adapter obtained from the Moshi instance. fromJson collects user, business, config, today and
 * permissions in any key order, skips unknown keys, and requires the first four. Only permissions
 * has a default, so a single mask bit decides between the plain constructor and the reflective
 * defaults constructor cached in constructorRef. toJson writes all five keys in a fixed order.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfileResponse>() {
    /**
     * Indexes 0 to 4 of this list are the cases matched in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user", "business", "config",
            "today", "permissions")

    private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
            "user")

    private val businessDtoAdapter: JsonAdapter<BusinessDto> =
            moshi.adapter(BusinessDto::class.java, emptySet(), "business")

    private val configDtoAdapter: JsonAdapter<ConfigDto> = moshi.adapter(ConfigDto::class.java,
            emptySet(), "config")

    private val todayDtoAdapter: JsonAdapter<TodayDto> = moshi.adapter(TodayDto::class.java,
            emptySet(), "today")

    private val appPermissionsDtoAdapter: JsonAdapter<AppPermissionsDto> =
            moshi.adapter(AppPermissionsDto::class.java, emptySet(), "permissions")

    /**
     * Holds the defaults constructor after the first reflective lookup so later reads reuse it.
     */
    @Volatile
    private var constructorRef: Constructor<ProfileResponse>? = null

    /**
     * 37 is the length of GeneratedJsonAdapter(ProfileResponse).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ProfileResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ProfileResponse {
        var user: UserDto? = null
        var business: BusinessDto? = null
        var config: ConfigDto? = null
        var today: TodayDto? = null
        var permissions: AppPermissionsDto? = null
        // Starts with every bit set; only bit 4, the index of permissions, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // For the required nested objects, an explicit null throws here, while an
                    // absent key throws missingProperty after endObject.
                    user = userDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("user", "user", reader)
                }
                1 -> {
                    business = businessDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("business", "business", reader)
                }
                2 -> {
                    config = configDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("config", "config", reader)
                }
                3 -> {
                    today = todayDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("today", "today", reader)
                }
                4 -> {
                    // An explicit null for permissions is an error, not a fallback to the default.
                    permissions = appPermissionsDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("permissions", "permissions", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffef means permissions was read, so it is non-null and the cast holds. A missing
        // permissions key leaves mask0 at -1 and takes the else branch.
        if (mask0 == 0xffffffef.toInt()) {
            return ProfileResponse(
                user ?: throw Util.missingProperty("user", "user", reader),
                business ?: throw Util.missingProperty("business", "business", reader),
                config ?: throw Util.missingProperty("config", "config", reader),
                today ?: throw Util.missingProperty("today", "today", reader),
                permissions as AppPermissionsDto
            )
        } else {
            // The synthetic constructor takes the five parameters, the mask and a marker. With bit
            // 4 still set, it builds the default AppPermissionsDto() instead of using the null
            // permissions local.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<ProfileResponse> = this.constructorRef ?:
                    ProfileResponse::class.java.getDeclaredConstructor(UserDto::class.java,
                    BusinessDto::class.java, ConfigDto::class.java, TodayDto::class.java,
                    AppPermissionsDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                user ?: throw Util.missingProperty("user", "user", reader),
                business ?: throw Util.missingProperty("business", "business", reader),
                config ?: throw Util.missingProperty("config", "config", reader),
                today ?: throw Util.missingProperty("today", "today", reader),
                permissions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ProfileResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, each through the same delegate adapter that reads it.
        writer.beginObject()
        writer.name("user")
        userDtoAdapter.toJson(writer, value.user)
        writer.name("business")
        businessDtoAdapter.toJson(writer, value.business)
        writer.name("config")
        configDtoAdapter.toJson(writer, value.config)
        writer.name("today")
        todayDtoAdapter.toJson(writer, value.today)
        writer.name("permissions")
        appPermissionsDtoAdapter.toJson(writer, value.permissions)
        writer.endObject()
    }
}
