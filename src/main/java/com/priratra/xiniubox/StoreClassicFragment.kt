/*
 * Builds a book-store screen with three channels (featured, boy and girl) by filling one vertical
 * container with views made in code each time a channel is chosen. onViewCreated wires the tabs,
 * starts a background fetch of a JSON config, renders channel 0 with whatever data is held, and
 * starts an ad sequence. Until the config arrives, the book lists and rank maps are empty, so only
 * titles, the banner and empty sections appear. When the config is parsed, applyConfig replaces
 * the lists, maps and banner books, then redraws the current channel. The binding, currentStoreTab
 * and currentRankIndex are shared by all the builders.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.priratra.xiniubox.databinding.FragmentStoreClassicBinding
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class StoreClassicFragment : Fragment() {

    private var _binding: FragmentStoreClassicBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!

    // 状态管理
    private var currentStoreTab = 0 // 0:好书推荐, 1:男频, 2:女频
    /**
     * Index into the four rank names; it must match the order used in addRankTags and
     * updateRankContent.
     */
    private var currentRankIndex = 0 // 排行榜下标

    // 数据容器
    private val featuredBooks = mutableListOf<Book>()
    /**
     * Keyed by rank name; a missing key is read as an empty list, so a config without a given
     * ranking shows no rows for it.
     */
    private var boyRankData: Map<String, List<Book>> = emptyMap()
    private var girlRankData: Map<String, List<Book>> = emptyMap()
    /**
     * Default banner books, used until a config with a banner section replaces them in
     * applyConfig.
     */
    private var bannerBookFeatured = Book("凡人修仙传", author = "忘语", coverUrl = "https://img.tushumi.cc/220800/11252.jpg", url = "https://www.tushumi.cc/shu/220800/", source = "图书迷")
    private var bannerBookBoy = Book("十日终焉", author = "杀虫队队员", coverUrl = "", url = "", source = "图书迷")
    private var bannerBookGirl = Book("甄嬛传", author = "流潋紫", coverUrl = "", url = "", source = "图书迷")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStoreClassicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        fetchOnlineConfig() // 拉取在线配置
        switchStoreTab(0) // 默认进入好书推荐

        // 展示内置广告弹窗
        showBuiltInAdsDialogOnFirstOpen()
    }

    private fun initListeners() {
        // 顶部三大分类
        binding.tabStoreFeatured.setOnClickListener { switchStoreTab(0) }
        binding.tabStoreBoy.setOnClickListener { switchStoreTab(1) }
        binding.tabStoreGirl.setOnClickListener { switchStoreTab(2) }

        // 全部按钮
        binding.btnViewAll.setOnClickListener {
            // Rebuilds the same sections as channel 0 without touching the banner or the tab
            // styles.
            binding.layoutStoreContentContainer.removeAllViews()
            addSectionTitle("今日推荐")
            addFeaturedGrid()
            addSectionTitle("热门新书")
            displayBooksByCategory("新书榜")
        }
    }

    // 切换频道并刷新内容
    private fun switchStoreTab(index: Int) {
        currentStoreTab = index
        // Every channel switch starts from an empty container, so nothing built for the previous
        // channel survives.
        binding.layoutStoreContentContainer.removeAllViews()

        // 更新Tab样式 (处理颜色和粗细)
        updateStoreTabStyle(binding.tabStoreFeatured, index == 0)
        updateStoreTabStyle(binding.tabStoreBoy, index == 1)
        updateStoreTabStyle(binding.tabStoreGirl, index == 2)

        when (index) {
            0 -> { // 好书推荐
                setupBanner("一周热书", "阅读涨幅166.6%", R.drawable.banner_featured_bg, bannerBookFeatured)
                addSectionTitle("今日推荐")
                addFeaturedGrid()
                addSectionTitle("热门新书")
                displayBooksByCategory("新书榜")
            }
            else -> { // 男频/女频排行
                val isBoy = (index == 1)
                setupBanner(if(isBoy) "十日终焉" else "甄嬛传", "...", if(isBoy) R.drawable.banner_boy_bg else R.drawable.banner_girl_bg, if(isBoy) bannerBookBoy else bannerBookGirl)
                addSectionTitle("排行榜")
                addRankTags()
                currentRankIndex = 0
                updateRankContent()
            }
        }
    }

    private fun addSectionTitle(title: String) {
        val tv = TextView(requireContext()).apply {
            text = title
            textSize = 18f
            setTextColor(Color.BLACK)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, dp2px(16f), 0, dp2px(8f))
        }
        binding.layoutStoreContentContainer.addView(tv)
    }

    private fun addFeaturedGrid() {
        // 随机抽6本推荐书籍
        val randomFeatured = if(featuredBooks.isNotEmpty()) featuredBooks.shuffled().take(6) else emptyList()
        randomFeatured.chunked(3).forEach { chunk ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                weightSum = 3f
            }
            chunk.forEach { book ->
                val card = createFeaturedBookItem(book)
                // Zero width with weight 1 in a row of weightSum 3 makes each card a third of the
                // row, so a short last row leaves empty space instead of stretching.
                row.addView(card, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMargins(dp2px(4f), 0, dp2px(4f), dp2px(16f))
                })
            }
            binding.layoutStoreContentContainer.addView(row)
        }
    }

    private fun createFeaturedBookItem(book: Book): View {
        val parent = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val cv = CardView(requireContext()).apply {
            radius = dp2px(6f).toFloat()
            cardElevation = 0f // 去掉阴影，扁平化
            layoutParams = LinearLayout.LayoutParams(dp2px(100f), dp2px(140f))
        }
        val iv = ImageView(cv.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        cv.addView(iv)
        Glide.with(cv.context).load(book.coverUrl).placeholder(R.drawable.img_book_cover).into(iv)
        parent.addView(cv)
        val tv = TextView(requireContext()).apply {
            text = book.title
            textSize = 14f
            setTextColor(Color.BLACK)
            setPadding(0, dp2px(8f), 0, 0)
            maxLines = 1
        }
        parent.addView(tv)
        // The whole card, cover and title, opens the reader and passes the book under the key
        // book_data.
        parent.setOnClickListener { startActivity(Intent(requireContext(), ReadActivity::class.java).putExtra("book_data", book)) }
        return parent
    }

    private fun displayBooksByCategory(category: String) {
        // Both channel maps are merged for the category, so this section mixes boy and girl books;
        // with 3 books in total it shows one row of 2 and one half-width card.
        val allBooks = (boyRankData[category] ?: emptyList()) + (girlRankData[category] ?: emptyList())
        allBooks.shuffled().take(4).chunked(2).forEach { chunk ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                weightSum = 2f
            }
            chunk.forEach { book ->
                row.addView(createFeaturedBookItem(book), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            binding.layoutStoreContentContainer.addView(row)
        }
    }

    private fun addRankTags() {
        val tabs = listOf("热推榜", "完本榜", "新书榜", "高分榜")
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, 0, 0, dp2px(12f))
        }
        tabs.forEachIndexed { i, name ->
            val tv = TextView(requireContext()).apply {
                text = name
                gravity = Gravity.CENTER
                // Zero width with weight 1 gives each of the four tags a quarter of the row.
                layoutParams = LinearLayout.LayoutParams(0, dp2px(30f), 1f)
                setOnClickListener {
                    currentRankIndex = i
                    updateRankTagsStyle(container)
                    updateRankContent()
                }
            }
            container.addView(tv)
        }
        binding.layoutStoreContentContainer.addView(container)
        updateRankTagsStyle(container)

        // 排行内容容器
        val listContainer = LinearLayout(requireContext()).apply {
            // This tag is how updateRankContent later finds the list, so it must match the string
            // looked up there.
            tag = "rank_list_container"
            orientation = LinearLayout.VERTICAL
        }
        binding.layoutStoreContentContainer.addView(listContainer)
    }

    private fun updateRankTagsStyle(container: LinearLayout) {
        // Every child is cast to TextView; the container holds only the tags made in addRankTags.
        for (i in 0 until container.childCount) {
            val v = container.getChildAt(i) as TextView
            v.setTextColor(if (i == currentRankIndex) Color.BLUE else Color.GRAY)
        }
    }

    private fun updateRankContent() {
        // On the featured channel no rank list exists, so the lookup gives null and nothing is
        // drawn.
        val container = binding.layoutStoreContentContainer.findViewWithTag<LinearLayout>("rank_list_container") ?: return
        container.removeAllViews()
        val tab = currentRankIndex
        val allCats = listOf("热推榜", "完本榜", "新书榜", "高分榜")
        val cat = allCats[tab]
        // Any channel other than 1 reads the girl map; this is only reached on channels 1 and 2,
        // where the list container exists.
        val books = (if (currentStoreTab == 1) boyRankData[cat] else girlRankData[cat]) ?: emptyList()
        books.forEachIndexed { index, book ->
            val item = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, 0, 0, dp2px(12f))
            }
            val iv = ImageView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(dp2px(60f), dp2px(80f))
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Passing the fragment ties the image load to the fragment lifecycle.
                Glide.with(this@StoreClassicFragment).load(book.coverUrl).placeholder(R.drawable.img_book_cover).into(this)
            }
            item.addView(iv)
            val tv = TextView(requireContext()).apply {
                // Numbering starts at 1 from the list order as given in the config.
                text = "${index + 1}. ${book.title}"
                setPadding(dp2px(8f), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }
            item.addView(tv)
            item.setOnClickListener { startActivity(Intent(requireContext(), ReadActivity::class.java).putExtra("book_data", book)) }
            container.addView(item)
        }
    }

    private fun updateStoreTabStyle(view: TextView, isSelected: Boolean) {
        view.setTextColor(Color.parseColor(if (isSelected) "#62b7ff" else "#46433f"))
        view.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    private fun setupBanner(title: String, subtitle: String, bg: Int, book: Book) {
        binding.tvBannerTitle.text = title
        binding.tvBannerSubtitle.text = subtitle
        binding.ivStoreBannerBg.setImageResource(bg)
        // The same image serves as placeholder and error image, so a failed or empty cover still
        // shows a book.
        Glide.with(this).load(book.coverUrl).placeholder(R.drawable.img_banner_book).error(R.drawable.img_banner_book).into(binding.ivBannerBookCover)
        // The click target is the banner background, not the cover view.
        binding.ivStoreBannerBg.setOnClickListener { startActivity(Intent(requireContext(), ReadActivity::class.java).putExtra("book_data", book)) }
    }

    private fun fetchOnlineConfig() {
        OkHttpClient().newCall(Request.Builder().url("https://config.example/app/raw/master/config.json").build())
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    response.body?.string()?.let {
                        try {
                            val config = Gson().fromJson(it, OnlineConfig::class.java)
                            // 视图已销毁时不再刷新界面
                            activity?.runOnUiThread { if (_binding != null) applyConfig(config) }
                        } catch (e: Exception) {}
                    }
                }
                // A network failure leaves the built-in defaults and empty lists in place.
                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    private fun applyConfig(config: OnlineConfig) {
        // The list is cleared and refilled rather than replaced, since featuredBooks is a val.
        featuredBooks.clear()
        featuredBooks.addAll(config.featured)
        this.boyRankData = config.boyRank
        this.girlRankData = config.girlRank
        // 动态更新 Banner 数据
        config.banner?.let { b ->
            bannerBookFeatured = b.featured
            bannerBookBoy = b.boy
            bannerBookGirl = b.girl
        }
        // 重新加载当前频道以更新内容
        switchStoreTab(currentStoreTab)
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 6dp at density 2.75 is 16.5, plus
     * 0.5 is 17.0, giving 17 px.
     */
    private fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    // 在Fragment初始化时展示内置广告弹窗
    private fun showBuiltInAdsDialogOnFirstOpen() {
        try {
            Log.d("StoreClassicFragment", "=== 准备展示内置广告弹窗 ===")

            // With no attached activity, no ad sequence is started.
            activity?.let {
                val builtInAdManager = BuiltInAdManager(it)
                // Both outcomes are only logged, and the store screen does not wait for the
                // sequence.
                builtInAdManager.startRewardAdSequence(object : BuiltInAdManager.AdCompleteListener {
                    override fun onAdCompleted() {
                        Log.d("StoreClassicFragment", "✅ 内置广告序列完成")
                    }

                    override fun onAdFailed(error: String) {
                        Log.e("StoreClassicFragment", "❌ 内置广告序列失败：$error")
                    }
                })
            }
        } catch (e: Exception) {
            Log.e("StoreClassicFragment", "展示内置广告弹窗异常", e)
        }
    }

    /**
     * Dropping the binding lets the view be released and makes late callbacks see null.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    /**
     * JSON model of the online config; the rank maps are keyed by ranking names such as those
     * listed in addRankTags.
     */
    data class OnlineConfig(
        @SerializedName("featured") val featured: List<Book>,
        @SerializedName("boy_rank") val boyRank: Map<String, List<Book>>,
        @SerializedName("girl_rank") val girlRank: Map<String, List<Book>>,
        @SerializedName("banner") val banner: BannerConfig? = null
    )
    /**
     * No SerializedName annotations, so Gson matches the JSON keys featured, boy and girl by field
     * name.
     */
    data class BannerConfig(val featured: Book, val boy: Book, val girl: Book)
}
