/*
 * Keeps the runtime settings of the drama (短剧) and novel (小说) modules in a private
 * SharedPreferences file, and exposes each setting as a property. At init the asset
 * sdk_config.json is read, and its "modules" object is kept as the source of defaults. When a
 * getter finds no stored value, it looks up modules.<module>.configs.<camelKey>.default. If that
 * entry is missing or has the wrong type, it uses the hard-coded fallback. init must run before
 * any property is read or written, because prefs is lateinit and throws until it is set.
 */
package com.priratra.xiniubox

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import org.json.JSONObject

/**
 * 应用配置管理器
 * 管理短剧、小说模块的运行时配置
 * 
 * 默认值从 sdk_config.json 读取
 */
object AppConfigManager {

    /**
     * Changing this file name starts from an empty store, so every property goes back to its JSON
     * or fallback default.
     */
    private const val PREF_NAME = "app_settings_config_v4"

    // 短剧配置键
    private const val KEY_DRAMA_FREE_SET = "drama_free_set"
    /**
     * Each key is used as the preference key as written, and keyToCamelCase also turns it into the
     * JSON config name. Renaming a key changes both lookups.
     */
    private const val KEY_DRAMA_SPEED = "drama_global_speed"
    private const val KEY_DRAMA_VIDEO_WIDTH = "drama_video_width"
    private const val KEY_DRAMA_VIDEO_HEIGHT = "drama_video_height"

    // 小说配置键
    private const val KEY_NOV_CUSTOM_AD = "nov_custom_ad"
    private const val KEY_NOV_INSERT_LOCKER = "nov_insert_locker"
    private const val KEY_NOV_MIDDLE_LINE_AD = "nov_middle_line_ad"
    private const val KEY_NOV_MIDDLE_LINE_AD_INTERVAL = "nov_middle_line_ad_interval"
    private const val KEY_NOV_MIDDLE_PAGE_AD = "nov_middle_page_ad"
    private const val KEY_NOV_MIDDLE_PAGE_AD_INTERVAL = "nov_middle_page_ad_interval"
    private const val KEY_NOV_ADD_BANNER = "nov_add_banner"
    private const val KEY_NOV_END_REC_SIZE = "nov_end_rec_size"
    private const val KEY_NOV_CUSTOM_LOCKER_VIEW = "nov_custom_locker_view"
    private const val KEY_NOV_CUSTOM_MENU_DIALOG = "nov_custom_menu_dialog"
    private const val KEY_NOV_CUSTOM_EXIT_DIALOG = "nov_custom_exit_dialog"
    private const val KEY_NOV_ANIM_TYPE = "nov_anim_type"
    private const val KEY_NOV_FONT_SIZE = "nov_font_size"
    private const val KEY_NOV_END_CARD_STYLE = "nov_end_card_style"

    /**
     * Only init assigns this, and the assignment comes before the JSON is read. A bad asset still
     * leaves storage working.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * This stays null when the asset is missing, fails to parse or has no "modules" object. Every
     * default lookup then returns null, and the getters use their fallbacks.
     */
    private var defaultConfig: JSONObject? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        try {
            // The whole asset is read as one UTF-8 string, and use closes the reader even if
            // reading throws.
            val jsonString = context.assets.open("sdk_config.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            // optJSONObject gives null instead of throwing when "modules" is absent or is not an
            // object.
            defaultConfig = JSONObject(jsonString).optJSONObject("modules")
            Log.d("AppConfigManager", ">>> Loaded SDK config from json file")
        } catch (e: Exception) {
            // A failure is only logged. The properties keep working and use their hard-coded
            // fallbacks.
            Log.e("AppConfigManager", ">>> Failed to load sdk_config.json: ${e.message}")
        }
    }

    /**
     * 转换下划线命名为小驼峰命名
     * drama_free_set -> dramaFreeSet
     * drama_video_width -> dramaVideoWidth
     * nov_custom_ad -> novCustomAd
     */
    private fun keyToCamelCase(key: String): String {
        // For example, "nov_middle_line_ad_interval" splits into nov, middle, line, ad and
        // interval. Every part after the first is capitalised, giving "novMiddleLineAdInterval".
        return key.split("_").mapIndexed { index, part ->
            if (index == 0) {
                part
            } else {
                part.replaceFirstChar { it.uppercaseChar() }
            }
        }.joinToString("")
    }

    /**
     * 从 JSON 获取嵌套值
     * 路径格式: modules.<moduleName>.configs.<camelCaseKey>.default
     */
    private fun getModuleConfig(moduleName: String, key: String): Any? {
        // Every opt step tolerates null, so a missing module, configs block or entry at any level
        // ends in null, not an exception.
        return try {
            val camelKey = keyToCamelCase(key)
            val module = defaultConfig?.optJSONObject(moduleName)
            val configs = module?.optJSONObject("configs")
            val config = configs?.optJSONObject(camelKey)
            // The raw JSON value comes back untyped, for example an Integer, a Double, a String or
            // a Boolean, so each caller checks the type itself.
            config?.opt("default")
        } catch (e: Exception) {
            null
        }
    }

    // ==================== 短剧配置 ====================

    var dramaFreeSet: Int
        get() = prefs.getInt(KEY_DRAMA_FREE_SET, getDefaultInt("短剧", KEY_DRAMA_FREE_SET, 5))
        set(value) = prefs.edit().putInt(KEY_DRAMA_FREE_SET, value).apply()

    /**
     * The default argument is computed before getFloat runs, so the JSON lookup and its log line
     * happen on every read, even when a stored value exists.
     */
    var dramaSpeed: Float
        get() = prefs.getFloat(KEY_DRAMA_SPEED, getDefaultFloat("短剧", KEY_DRAMA_SPEED, 1.0f))
        set(value) = prefs.edit().putFloat(KEY_DRAMA_SPEED, value).apply()

    var dramaVideoWidth: Int
        get() = prefs.getInt(KEY_DRAMA_VIDEO_WIDTH, getDefaultInt("短剧", KEY_DRAMA_VIDEO_WIDTH, 9))
        set(value) = prefs.edit().putInt(KEY_DRAMA_VIDEO_WIDTH, value).apply()

    var dramaVideoHeight: Int
        get() = prefs.getInt(KEY_DRAMA_VIDEO_HEIGHT, getDefaultInt("短剧", KEY_DRAMA_VIDEO_HEIGHT, 16))
        set(value) = prefs.edit().putInt(KEY_DRAMA_VIDEO_HEIGHT, value).apply()

    /**
     * Each read goes through the preferences again. With the fallbacks 9 and 16, the result is 9 /
     * 16 = 0.5625.
     */
    fun getDramaVideoAspectRatio(): Float {
        return if (dramaVideoHeight > 0) {
            dramaVideoWidth.toFloat() / dramaVideoHeight
        } else {
            // A height of zero or below returns the 9:16 ratio, not a division by zero. Width is
            // not checked, so a width of 0 yields 0.
            9f / 16f
        }
    }

    // ==================== 小说配置 ====================

    var novCustomAd: Int
        get() = prefs.getInt(KEY_NOV_CUSTOM_AD, getDefaultInt("小说", KEY_NOV_CUSTOM_AD, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_CUSTOM_AD, value).apply()

    /**
     * Every novel property passes the module name "小说", which must match the key under "modules"
     * in the JSON.
     */
    var novInsertLocker: Int
        get() = prefs.getInt(KEY_NOV_INSERT_LOCKER, getDefaultInt("小说", KEY_NOV_INSERT_LOCKER, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_INSERT_LOCKER, value).apply()

    var novMiddleLineAd: Int
        get() = prefs.getInt(KEY_NOV_MIDDLE_LINE_AD, getDefaultInt("小说", KEY_NOV_MIDDLE_LINE_AD, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_MIDDLE_LINE_AD, value).apply()

    var novMiddleLineAdInterval: Int
        get() = prefs.getInt(KEY_NOV_MIDDLE_LINE_AD_INTERVAL, getDefaultInt("小说", KEY_NOV_MIDDLE_LINE_AD_INTERVAL, 10))
        set(value) = prefs.edit().putInt(KEY_NOV_MIDDLE_LINE_AD_INTERVAL, value).apply()

    var novMiddlePageAd: Int
        get() = prefs.getInt(KEY_NOV_MIDDLE_PAGE_AD, getDefaultInt("小说", KEY_NOV_MIDDLE_PAGE_AD, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_MIDDLE_PAGE_AD, value).apply()

    var novMiddlePageAdInterval: Int
        get() = prefs.getInt(KEY_NOV_MIDDLE_PAGE_AD_INTERVAL, getDefaultInt("小说", KEY_NOV_MIDDLE_PAGE_AD_INTERVAL, 3))
        set(value) = prefs.edit().putInt(KEY_NOV_MIDDLE_PAGE_AD_INTERVAL, value).apply()

    var novAddBanner: Int
        get() = prefs.getInt(KEY_NOV_ADD_BANNER, getDefaultInt("小说", KEY_NOV_ADD_BANNER, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_ADD_BANNER, value).apply()

    var novEndRecSize: Int
        get() = prefs.getInt(KEY_NOV_END_REC_SIZE, getDefaultInt("小说", KEY_NOV_END_REC_SIZE, 3))
        set(value) = prefs.edit().putInt(KEY_NOV_END_REC_SIZE, value).apply()

    var novCustomLockerView: Int
        get() = prefs.getInt(KEY_NOV_CUSTOM_LOCKER_VIEW, getDefaultInt("小说", KEY_NOV_CUSTOM_LOCKER_VIEW, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_CUSTOM_LOCKER_VIEW, value).apply()

    var novCustomMenuDialog: Int
        get() = prefs.getInt(KEY_NOV_CUSTOM_MENU_DIALOG, getDefaultInt("小说", KEY_NOV_CUSTOM_MENU_DIALOG, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_CUSTOM_MENU_DIALOG, value).apply()

    var novCustomExitDialog: Int
        get() = prefs.getInt(KEY_NOV_CUSTOM_EXIT_DIALOG, getDefaultInt("小说", KEY_NOV_CUSTOM_EXIT_DIALOG, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_CUSTOM_EXIT_DIALOG, value).apply()

    var novAnimType: Int
        get() = prefs.getInt(KEY_NOV_ANIM_TYPE, getDefaultInt("小说", KEY_NOV_ANIM_TYPE, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_ANIM_TYPE, value).apply()

    /**
     * Like the other getters, this uses the stored value first, then the JSON default, then 23.
     */
    var novFontSize: Int
        get() = prefs.getInt(KEY_NOV_FONT_SIZE, getDefaultInt("小说", KEY_NOV_FONT_SIZE, 23))
        set(value) = prefs.edit().putInt(KEY_NOV_FONT_SIZE, value).apply()

    var novEndCardStyle: Int
        get() = prefs.getInt(KEY_NOV_END_CARD_STYLE, getDefaultInt("小说", KEY_NOV_END_CARD_STYLE, 0))
        set(value) = prefs.edit().putInt(KEY_NOV_END_CARD_STYLE, value).apply()

    // ==================== 辅助方法 ====================

    private fun getDefaultInt(moduleName: String, key: String, fallback: Int): Int {
        // A whole JSON number such as 5 comes back as Int and is used as it is. A value such as
        // 2.9 is a Double and is cut down to 2. A Long, a String such as "5" or null falls back to
        // the given value.
        return try {
            val v = getModuleConfig(moduleName, key)
            val result = when (v) {
                is Int -> v
                is Double -> v.toInt()
                else -> fallback
            }
            // This log runs on every property read, because the getters compute the default
            // eagerly.
            android.util.Log.d("AppConfigManager", ">>> getDefaultInt($key): json=$v, using=$result")
            result
        } catch (e: Exception) {
            android.util.Log.d("AppConfigManager", ">>> getDefaultInt($key): error, using fallback=$fallback")
            fallback
        }
    }

    /**
     * A decimal in the JSON, such as 1.5, comes back as a Double and becomes 1.5f. A whole number
     * such as 2 comes back as Int, which no branch accepts, so the fallback is used instead.
     */
    private fun getDefaultFloat(moduleName: String, key: String, fallback: Float): Float {
        return try {
            val v = getModuleConfig(moduleName, key)
            val result = when (v) {
                is Float -> v
                is Double -> v.toFloat()
                else -> fallback
            }
            android.util.Log.d("AppConfigManager", ">>> getDefaultFloat($key): json=$v, using=$result")
            result
        } catch (e: Exception) {
            // The lookup already catches its own errors, so this path only guards against
            // exceptions raised by the type checks or the logging.
            android.util.Log.d("AppConfigManager", ">>> getDefaultFloat($key): error, using fallback=$fallback")
            fallback
        }
    }
}
