/*
 * Holds the store screen's state: the selected tab and ranking index, a featured list, two ranking
 * maps from ranking name to books, and one banner book. The init block fills every content value
 * with built-in books so the UI has something to show before any network call. fetchOnlineConfig
 * first applies a JSON config cached in SharedPreferences, if one exists. It then downloads a
 * remote config with OkHttp, and stores and applies it when it is newer or nothing was cached.
 * Sections that are empty in a config leave the current values in place.
 */
package com.priratra.xiniubox.ui.store

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.priratra.xiniubox.Book
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class StoreViewModel(application: Application) : AndroidViewModel(application) {

    private val _currentTab = MutableLiveData<Int>(0)
    val currentTab: LiveData<Int> = _currentTab

    private val _currentRankIndex = MutableLiveData<Int>(0)
    val currentRankIndex: LiveData<Int> = _currentRankIndex

    private val _featuredBooks = MutableLiveData<List<Book>>()
    val featuredBooks: LiveData<List<Book>> = _featuredBooks

    private val _boyRankData = MutableLiveData<Map<String, List<Book>>>()
    val boyRankData: LiveData<Map<String, List<Book>>> = _boyRankData

    private val _girlRankData = MutableLiveData<Map<String, List<Book>>>()
    val girlRankData: LiveData<Map<String, List<Book>>> = _girlRankData

    private val _bannerBook = MutableLiveData<Book>()
    val bannerBook: LiveData<Book> = _bannerBook

    // 默认的硬编码保底数据
    private var defaultFeaturedBooks: List<Book>
    /**
     * These defaults are not initialised where they are declared; the init block must assign them
     * before any read.
     */
    private var defaultBoyRankData: Map<String, List<Book>>
    private var defaultGirlRankData: Map<String, List<Book>>
    private var defaultBannerBook: Book

    //云端配置的数据类
    data class OnlineConfig(
        val version: Int = 0,
        val banner: BannerConfig? = null,
        val featured: List<Book> = emptyList(),
        val boyRank: Map<String, List<Book>> = emptyMap(),
        val girlRank: Map<String, List<Book>> = emptyMap()
    )

    /**
     * Gson fills this from the config's banner object. If that object is absent,
     * OnlineConfig.banner stays null and the banner is left unchanged.
     */
    data class BannerConfig(
        val featured: Book,
        val boy: Book,
        val girl: Book
    )



    init {
        defaultFeaturedBooks = listOf(
            Book("凡人修仙传", author = "忘语", coverUrl = "https://img.tushumi.cc/220800/11252.jpg", url = "https://www.tushumi.cc/shu/220800/", source = "图书迷", intro = "简介..."),
            Book("大奉打更人", author = "卖报小郎君", coverUrl = "https://img.tushumi.cc/105663/85594.jpg", url = "https://www.tushumi.cc/shu/105663/", source = "图书迷", intro = "简介...")
        )

        defaultBoyRankData = mapOf(
            "热推榜" to listOf(
                Book("凡人修仙传", author = "忘语", coverUrl = "https://img.tushumi.cc/220800/11252.jpg", url = "https://www.tushumi.cc/shu/220800/", source = "图书迷", intro = "一个普通山村小子，偶然下进入到当地江湖小门派，成了一名记名弟子..."),
                Book("大梦主", author = "忘语", coverUrl = "https://www.dingdian888.com/files/article/image/38/38894/38894s.jpg", url = "https://www.dingdian888.com/xiaoshuo/87239/", source = "顶点", intro = "一个从小体弱多病的富商之子，在寻求续命执之法时...")
            )
        )

        defaultGirlRankData = mapOf(
            "热推榜" to listOf(
                Book("甄嬛传", author = "流潋紫", coverUrl = "", url = "", source = "待配置")
            )
        )

        // 默认的 Banner 书籍
        defaultBannerBook = Book("凡人修仙传", author = "忘语", coverUrl = "https://img.tushumi.cc/220800/11252.jpg", url = "https://www.tushumi.cc/shu/220800/", source = "图书迷")

        // 启动时先把数据灌满 UI，防止空屏
        _featuredBooks.value = defaultFeaturedBooks
        _boyRankData.value = defaultBoyRankData
        _girlRankData.value = defaultGirlRankData
        _bannerBook.value = defaultBannerBook
    }

    fun switchTab(index: Int) {
        _currentTab.value = index
        // Moving to any tab other than 0 resets the ranking index to 0, so that tab opens on its
        // first ranking. Returning to tab 0 keeps the current index.
        if (index != 0) _currentRankIndex.value = 0
    }

    fun switchRankTab(index: Int) {
        // The index is stored as given, with no range check against the number of rankings.
        _currentRankIndex.value = index
    }

    // 随机打乱推荐
    fun refresh() {
        // 如果当前有数据，就把它打乱一下重新发射；如果没有，就用默认的保底数据
        _featuredBooks.value = _featuredBooks.value?.shuffled() ?: defaultFeaturedBooks
    }

    // 抽取出来的配置应用方法
    private fun applyConfig(config: OnlineConfig) {
        // postValue is needed because this runs both on the caller's thread and on OkHttp's
        // callback thread. Each check skips an empty section; for example, a config with only
        // boyRank replaces only the boy ranking map.
        if (config.featured.isNotEmpty()) _featuredBooks.postValue(config.featured)
        if (config.boyRank.isNotEmpty()) _boyRankData.postValue(config.boyRank)
        if (config.girlRank.isNotEmpty()) _girlRankData.postValue(config.girlRank)
        // Of the three banner books, only the featured one reaches the banner LiveData.
        if (config.banner != null) _bannerBook.postValue(config.banner.featured)
    }
    //在线更新配置信息
    fun fetchOnlineConfig() {
        val context = getApplication<Application>()
        // 专门开一个 SharedPreferences 用来保存配置的“备胎”
        val prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

        // 0 means no config version has been saved yet.
        val localVersion = prefs.getInt("config_version", 0)
        val localJson = prefs.getString("cached_config_json", null)

        //首先秒开：如果本地有之前下载的备胎，瞬间渲染到 UI 上！
        if (localJson != null) {
            // A cache that fails to parse is only printed, so the defaults (or earlier values)
            // stay on screen.
            try {
                val cachedConfig = Gson().fromJson(localJson, OnlineConfig::class.java)
                applyConfig(cachedConfig)
            } catch (e: Exception) { e.printStackTrace() }
        }

        // 然后静默检查：拉取新版配置
        val client = OkHttpClient()
        val url = "https://config.example/reader/raw/master/config.json"
        val request = Request.Builder().url(url).build()

        // enqueue returns at once. Either onFailure or onResponse later runs on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 网络失败只记录日志，界面继续使用本地缓存或默认数据
                Log.e("StoreViewModel", "网络配置获取失败: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read as a string only once, so it is kept both for parsing and
                // for caching.
                val responseData = response.body?.string()
                if (response.isSuccessful && responseData != null) {
                    try {
                        // Every OnlineConfig parameter has a default, so Kotlin generates a
                        // no-argument constructor, and fields missing from the JSON keep their
                        // defaults. The version check then decides what happens. With a local
                        // version of 3, a remote version of 3 is ignored and a remote version of 4
                        // is cached and applied. With a local version of 0, any remote config is
                        // cached and applied, even one whose version is 0.
                        val onlineConfig = Gson().fromJson(responseData, OnlineConfig::class.java)

                        // 版本比对：远程 version 比本地大，或者本地没有缓存版本，才更新
                        if (onlineConfig.version > localVersion || localVersion == 0) {
                            // 保存最新配置的 JSON 文本，供下一次秒开使用
                            prefs.edit()
                                .putString("cached_config_json", responseData)
                                .putInt("config_version", onlineConfig.version)
                                .apply()

                            // 配置变了，刷新 UI！
                            applyConfig(onlineConfig)
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }
        })
    }


}
