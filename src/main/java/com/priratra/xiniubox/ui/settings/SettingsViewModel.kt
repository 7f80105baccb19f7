/*
 * Supplies the settings screen with read-only LiveData for a stored user id, a version label and
 * three text blocks. The constructor fills all five values once, calling loadUserInfo and then
 * loadTextContent. Every value has a fallback, so observers never get a missing value. Later, only
 * loadUserInfo can run again, through refresh, so the text blocks keep whatever was first loaded.
 */
package com.priratra.xiniubox.ui.settings

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priratra.xiniubox.utils.TextResourceLoader

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val _userUid = MutableLiveData<String>()
    val userUid: LiveData<String> = _userUid

    private val _versionName = MutableLiveData<String>()
    val versionName: LiveData<String> = _versionName

    private val _userAgreement = MutableLiveData<String>()
    val userAgreement: LiveData<String> = _userAgreement

    private val _privacyPolicy = MutableLiveData<String>()
    val privacyPolicy: LiveData<String> = _privacyPolicy

    private val _aboutUs = MutableLiveData<String>()
    val aboutUs: LiveData<String> = _aboutUs

    init {
        loadUserInfo()
        loadTextContent()
    }

    // 加载本地保存的用户 ID 和应用版本号
    fun loadUserInfo() {
        val app = getApplication<Application>()
        val prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        // When the "user_uid" key is absent, the value falls back to a fixed not-logged-in label.
        // Because this assigns .value directly, callers must be on the main thread.
        _userUid.value = prefs.getString("user_uid", null) ?: "未登录"
        try {
            // Any exception from the package lookup, such as the package not being found, sends
            // control to the catch block and its fixed version label.
            val appVersion = app.packageManager.getPackageInfo(app.packageName, 0).versionName
            _versionName.value = "v$appVersion"
        } catch (e: Exception) {
            _versionName.value = "v1.0.0"
        }
    }

    // 安全读取 Assets 资源文件
    private fun loadTextContent() {
        val app = getApplication<Application>()
        // An empty asset and a failed read both fall back to the built-in agreement, so the screen
        // never shows blank text.
        _userAgreement.value = try { 
            TextResourceLoader.loadFromAssets(app, "user_agreement.txt").let { if (it.isEmpty()) getDefaultUserAgreement() else it } 
        } catch (e: Exception) { getDefaultUserAgreement() }

        _privacyPolicy.value = try { 
            // The privacy text uses the same rule: an empty result or any exception gives the
            // built-in policy.
            TextResourceLoader.loadFromAssets(app, "privacy_policy.txt").let { if (it.isEmpty()) getDefaultPrivacyPolicy() else it } 
        } catch (e: Exception) { getDefaultPrivacyPolicy() }

        // 关于我们默认直接使用硬编码
        _aboutUs.value = getDefaultAboutUs()
    }

    /**
     * trimIndent removes the shared leading indentation and the blank first and last lines, so the
     * text starts flush left.
     */
    private fun getDefaultUserAgreement(): String = """
        【用户协议】
        欢迎您使用阅读器！

        1. 服务内容
        阅读器是一款为您提供网络小说搜索与阅读服务的工具软件。

        2. 用户行为规范
        您在使用本软件时，需遵守法律法规。

        3. 免责声明
        本软件提供的书籍搜索结果均源自互联网公开资源。
    """.trimIndent()

    private fun getDefaultPrivacyPolicy(): String = """
        【隐私政策】
        生效日期：2026 年 1 月 1 日

        我们非常重视您的隐私保护。

        1. 信息收集
        本软件仅在您进行书籍搜索时，使用您的网络权限进行数据检索。

        2. 存储权限
        为了保存您的阅读进度和历史记录，我们会在您的设备本地存储少量数据。
    """.trimIndent()

    private fun getDefaultAboutUs(): String = """
        【关于我们】

        阅读器，一款为小说爱好者量身打造的极简阅读工具。

        我们的初衷是解决小说广告多、排版乱的痛点。
        我们去除了繁杂的广告干扰，为您还原最纯粹的文字阅读享受。

        版本： v1.0
        联系我们：support@reader.example

        感谢您的使用与支持！
    """.trimIndent()

    // 重新加载用户信息
    fun refresh() {
        // Rereads only the id and the version label. The agreement, policy and about text stay as
        // the constructor loaded them.
        loadUserInfo()
    }
}
