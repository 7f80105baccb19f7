/*
 * Gate screen that shows a background image and counts rewarded-video views in num until the
 * server's ad count is reached, then records a timestamp and opens MainActivity. onCreate runs
 * initView, loadBackgroundImage, initAttr and initAction in that order, so the lateinit views are
 * bound before anything reads them. A tap on the button, or on the whole content view when button
 * setting 1 is disabled, goes through handleAdClick to showRealRewardVideoAd, whose reward
 * callback raises num and refreshes the prompt and bars. Closing the video starts a button
 * cooldown and then an interstitial step, and whichever interstitial path decides first settles
 * whether InMain runs. The shared main-looper handler carries the cooldown countdown, the
 * repeating offline toast and the 3-second interstitial fallback.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint
import com.priratra.xiniubox.utils.ImageLoaderUtils

class AdsActivity3 : AppCompatActivity() {

    /**
     * Rewarded videos completed by this instance. It starts at 0 on every creation, is raised only
     * in onReward, and feeds the progress bars, the prompt choice and every num-versus-target
     * check that can lead to InMain.
     */
    var num = 0  // 外置模式全局计数器
    /**
     * Set by startButtonCooldown and cleared by endButtonCooldown. handleAdClick drops taps while
     * it is true, which also blocks the full-screen tap path, where the greyed button is not the
     * click target.
     */
    private var isButtonCooldown = false  // 按钮冷却状态
    /**
     * Holds the countdown while it reposts itself each second; endButtonCooldown sets it back to
     * null.
     */
    private var cooldownRunnable: Runnable? = null  // 冷却计时 Runnable
    private lateinit var button: LinearLayout  // 看广告按钮
    private lateinit var backgroundImageView: ImageView  // 背景图
    private lateinit var logoImageView: ImageView  // 中间 Logo 图片（已禁用，统一使用顶部标题栏）
    private lateinit var subtitleText: TextView  // 副标题文字
    private lateinit var overlayView: View  // 半透明罩层

    private lateinit var text: TextView  // 动态文字
    private lateinit var popupWordsText: TextView  // 弹窗提示词
    private lateinit var progressBarTitleContainer: LinearLayout  // 进度条标题容器
    private lateinit var progressBarTitleImage: ImageView  // 进度条标题图片
    private lateinit var progressBarContainer: LinearLayout  // 进度条容器（包含文字和进度条）
    private lateinit var progressBarText: TextView  // 做任务进度文字
    private lateinit var progressBar: ProgressBar  // 进度条
    private lateinit var progressSliderIcon: ImageView  // 进度条移动图标（上方）
    private lateinit var progressBarExternal: FrameLayout  // 外置模式下的独立进度条模块
    private lateinit var progressBarExternalBar: ProgressBar  // 外置模式下的进度条
    private lateinit var progressSliderIconExternal: ImageView  // 外置模式下的滑块图标（底部）
    /**
     * Main-looper handler shared by the cooldown countdown, the offline toast loop and the
     * interstitial fallback; only the toast runnable is ever removed from it.
     */
    val handler = Handler(Looper.getMainLooper())
    
    // 断网提示相关
    private val NETWORK_TOAST_INTERVAL = 5000L  // 断网提示间隔：5秒
    /**
     * Non-null only while the toast loop runs; stopNetworkToastReminder needs this exact instance
     * to cancel its pending post.
     */
    private var networkToastRunnable: Runnable? = null  // 断网提示 Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("AdsActivity3", "=== AdsActivity3 onCreate开始执行 ===")
        Log.d("AdsActivity3", "Activity生命周期: onCreate被调用")
        Log.d("AdsActivity3", "当前线程: ${Thread.currentThread().name}")
        Log.d("AdsActivity3", "进程名: ${android.os.Process.myPid()}")

        // All setup steps share one try, so an exception in any of them abandons the screen and
        // falls back to MainActivity instead of leaving it half-built.
        try {
            // 执行广告系统诊断
            Log.d("AdsActivity3", "开始执行广告系统诊断")
            com.priratra.xiniubox.utils.AdDiagnosticsHelper.performFullDiagnostics(this)
            Log.d("AdsActivity3", "广告系统诊断完成")

            Log.d("AdsActivity3", "准备设置ContentView")
            setContentView(R.layout.activity_ads3_enhanced)

            // Order matters below: initView must run before loadBackgroundImage and initAction
            // because both touch lateinit views. initAttr may call InMain and return, but onCreate
            // still goes on to initAction afterwards.
            Log.d("AdsActivity3", "ContentView 设置完成")

            // 上报进入前置广告页面
            reportEnterPreAdPage()

            // 1. 初始化控件监听
            initView()

            // 2. 加载背景图片（必须在其他初始化之前）
            loadBackgroundImage()

            // 3. 同步初始化所有必要数据
            initAttr()

            // 4. 最后初始化事件响应
            initAction()

            Log.d("AdsActivity3", "Activity初始化完成")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "AdsActivity3 onCreate执行过程中发生异常", e)
            Log.e("AdsActivity3", "异常堆栈: ${Log.getStackTraceString(e)}")

            // 尝试启动主界面作为回退方案
            try {
                Log.d("AdsActivity3", "尝试启动主界面作为回退方案")
                // Fallback when setup throws: open MainActivity and finish this screen; a second
                // failure is only logged.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            } catch (e2: Exception) {
                Log.e("AdsActivity3", "回退到主界面也失败了", e2)
            }
        }
        
        // 预加载插屏广告
        val placementId = com.priratra.xiniubox.Taku.PlacementIdUtil.getInterstitialPlacements(this)["All"] as String
        // Runs after the try/catch, so the interstitial preload for the "All" placement is
        // requested even when the fallback path has already called finish.
        com.priratra.xiniubox.Taku.TakuSDKMgr.getInstance().loadInterstitialAd(this, placementId)
    }

    /**
     * Binds every view field. Because the catch only logs, fields after a failing lookup stay
     * unassigned; the progress updaters check isInitialized on their views for that reason and
     * skip the update instead of throwing.
     */
    private fun initView() {
        try {
            button = findViewById(R.id.button)
            backgroundImageView = findViewById(R.id.background_image)
            logoImageView = findViewById(R.id.logo)
            subtitleText = findViewById(R.id.subtitle_text)
            overlayView = findViewById(R.id.overlay_view)

            text = findViewById(R.id.text)
            popupWordsText = findViewById(R.id.popup_words_text)
            progressBarTitleContainer = findViewById(R.id.progress_bar_title_container)
            progressBarTitleImage = findViewById(R.id.progress_bar_title_image)
            progressBarContainer = findViewById(R.id.progress_bar_container)
            progressBarText = findViewById(R.id.progress_bar_text)
            progressBar = findViewById(R.id.progress_bar)
            progressSliderIcon = findViewById(R.id.progress_slider_icon)
            progressBarExternal = findViewById(R.id.progress_bar_external)
            progressBarExternalBar = findViewById(R.id.progress_bar_external_bar)
            progressSliderIconExternal = findViewById(R.id.progress_slider_icon_external)
            
            // 隐藏中间的 Logo 图片（已使用顶部标题栏）
            logoImageView.visibility = android.view.View.GONE
            
            // 初始化外置进度条显示
            updateExternalProgressBar()
        } catch (e: Exception) {
            Log.e("AdsActivity3", "initView异常: ${e.message}", e)
        }
    }
    
    /**
     * 加载背景图片
     * 从服务器配置获取图片URL并设置到背景ImageView
     */
    private fun loadBackgroundImage() {
        // Picks the background source. A non-empty URL that passes isValidImageUrl is loaded
        // through ImageLoaderUtils; a non-empty but rejected URL shows local_bg without starting
        // the offline toast; a null or empty URL shows local_bg and starts the repeating offline
        // toast.
        Log.d("AdsActivity3", "=== 开始加载背景图片 ===")
        
        // 从AdConfig获取服务器配置
        val backgroundImageUrl = AdConfig.getServerImageOfAds()
        Log.d("AdsActivity3", "从AdConfig获取到背景图片URL: $backgroundImageUrl")
        
        // 检查服务器配置状态
        val hasServerConfig = AdConfig.hasServerConfig()
        Log.d("AdsActivity3", "是否有服务器配置: $hasServerConfig")
        
        // This block only logs the server config fields; nothing later in the method reads them.
        if (hasServerConfig) {
            val serverConfig = AdConfig.getServerConfig()
            if (serverConfig != null) {
                Log.d("AdsActivity3", "服务器配置详情:")
                Log.d("AdsActivity3", "  statusType: ${serverConfig.statusType}")
                Log.d("AdsActivity3", "  numberOfAds: ${serverConfig.numberOfAds}")
                Log.d("AdsActivity3", "  imageOfAds: ${serverConfig.imageOfAds}")
                Log.d("AdsActivity3", "  configName: ${serverConfig.configName}")
                
                // 强制检查imageOfAds字段
                val imageOfAds = serverConfig.imageOfAds
                Log.d("AdsActivity3", "imageOfAds字段值: '${imageOfAds}'")
                Log.d("AdsActivity3", "imageOfAds是否为空: ${imageOfAds.isNullOrEmpty()}")
            }
        }
        
        if (!backgroundImageUrl.isNullOrEmpty()) {
            Log.d("AdsActivity3", "使用服务器配置的背景图片URL: '$backgroundImageUrl'")
            
            // 验证URL格式
            if (!isValidImageUrl(backgroundImageUrl)) {
                Log.w("AdsActivity3", "图片URL格式无效: '$backgroundImageUrl'")
                // A rejected URL returns right here, so neither the layout listener nor the
                // delayed check is installed.
                backgroundImageView.setImageResource(R.drawable.local_bg)
                return
            }
            
            Log.d("AdsActivity3", "URL格式验证通过，准备加载图片")
            
            // 移除背景色，确保图片显示
            backgroundImageView.setBackgroundColor(0x00000000)
            
            // 添加布局变化监听器进行调试
            backgroundImageView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                Log.d("AdsActivity3", "ImageView布局变化检测")
                // The listener is never removed, so checkImageViewState logs on every layout
                // change of the background view for the life of the activity.
                checkImageViewState()
            }
            
            // 使用ImageLoaderUtils加载图片
            Log.d("AdsActivity3", "开始调用ImageLoaderUtils加载图片")
            
            // 使用 ImageLoaderUtils 加载背景图片（单张图片，全屏显示）
            ImageLoaderUtils.loadBackgroundImage(this, backgroundImageUrl, backgroundImageView)
            
            Log.d("AdsActivity3", "背景图片加载请求已发送，URL: '$backgroundImageUrl'")
            Log.d("AdsActivity3", "=== 背景图片加载完成 ===")
            
            // 延迟检查状态
            Handler().postDelayed({
                // The no-argument Handler binds to the calling thread's looper, the main thread
                // here. After 2 s it logs the view state and, when a server config exists, stops
                // any running toast loop.
                checkImageViewState()
                
                // 有服务器配置时停止断网提示
                if (hasServerConfig) {
                    Log.d("AdsActivity3", "检测到服务器配置，尝试停止周期性断网提示")
                    stopNetworkToastReminder()
                }
            }, 2000) // 延迟2秒检查
        } else {
            // This is the only branch that starts the offline toast loop; it then runs until
            // onAdPlayStart or onDestroy calls stopNetworkToastReminder.
            Log.w("AdsActivity3", "背景图片URL为空或null，使用本地背景图片")
            Log.w("AdsActivity3", "backgroundImageUrl值: '$backgroundImageUrl'")
            Log.w("AdsActivity3", "backgroundImageUrl是否为空: ${backgroundImageUrl.isNullOrEmpty()}")
            
            // 设置本地背景图片
            backgroundImageView.setImageResource(R.drawable.local_bg)
            Log.d("AdsActivity3", "已设置本地背景图片 local_bg.jpg")
            
            // 开启周期性断网提示
            startNetworkToastReminder()
        }
    }

    /**
     * Because num is 0 on a fresh instance, the early jump only happens when statusType is not 3
     * and the server count is 0 or less, e.g. statusType 1 with count 0 gives 0 >= 0 and calls
     * InMain. In statusType 3 the screen is always shown.
     */
    private fun initAttr(){
        // 始终使用服务器配置或默认值，不从本地存储读取旧数据

            // 检查外置模式值
            val serverNumberOfAds = AdConfig.getServerNumberOfAds()
            val serverStatusType = AdConfig.getServerStatusType()

        // 外置模式（statusType = 3）下，无论是否达到目标，都需要显示广告
        // 只有非外置模式且已完成广告观看时，才跳转主页
        if (serverStatusType != 3 && num >= serverNumberOfAds) {
                Log.d("AdsActivity3", "非外置模式且已完成广告观看，直接跳转主页")
                InMain()
                return
        }

            // Only the log line depends on the mode; the same refresh calls run in both cases.
            if (serverStatusType == 3) {
                Log.d("AdsActivity3", "外置模式（statusType=3），忽略上次进度，需要观看广告")
            } else {
                Log.d("AdsActivity3", "非外置模式（statusType=$serverStatusType），当前进度：$num/$serverNumberOfAds")
            }

            // 更新副标题
            updateServerTexts()

            // 更新动态文字（弹窗提示词）
            updateText()

            // 更新看广告按钮文本
            updateWatchAdButtonText()

            // 更新做任务进度
            updateProgressBar()
            
            // 更新外置模式下的独立进度条
            updateExternalProgressBar()
    }


    // 更新服务器文字
    private fun updateServerTexts() {
        // With a server config the subtitle takes titleOfAds as is; without one the subtitle keeps
        // the layout's text. Errors are logged so the later refresh steps still run.
        try {
            // 副标题（副标题文字，作为广告标题）
            val hasServerConfig = AdConfig.hasServerConfig()
            Log.d("AdsActivity3", "是否有服务器配置: $hasServerConfig")
            
            if (hasServerConfig) {
                val serverConfig = AdConfig.getServerConfig()
                
                // 副标题：副标题文字，作为广告标题
                if (serverConfig != null) {
                    val titleOfAds = serverConfig.titleOfAds
                    subtitleText.text = titleOfAds
                    Log.d("AdsActivity3", "副标题已更新为: $titleOfAds")
                    Log.d("AdsActivity3", "服务器文本更新完成")
                }
            } else {
                Log.w("AdsActivity3", "无服务器配置，使用默认文本")
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "更新服务器文本异常", e)
        }
    }

    // 更新动态文字
    private fun updateText() {
        // 更新外置模式下的独立进度条（主要进度显示）
        updateExternalProgressBar()

        // 更新做任务进度显示（只更新进度数字）
        updateProgressBar()

        // 更新弹窗提示词（弹窗文本）
        updatePopupWords()
    }

    // 更新看广告按钮文本
    private fun updateWatchAdButtonText() {
        // The label is the button_text child inside the button; if that id is missing the safe
        // call leaves the label unchanged instead of throwing.
        try {
            val buttonText = AdConfig.getExternalModeButtonText()

            Log.d("AdsActivity3", "从服务器获取到按钮文本：$buttonText")
            val textView: TextView? = button.findViewById(R.id.button_text)
            textView?.text = buttonText
            Log.d("AdsActivity3", "看广告按钮文本已更新为：$buttonText")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "更新按钮文本异常", e)
        }
    }

    // 更新做任务进度显示
    private fun updateProgressBar() {
        try {
            // 从 AdConfig 获取总次数，如果失败则使用默认值 3
            val totalTasks = AdConfig.getServerNumberOfAds().takeIf { it > 0 } ?: 3
            val remainingTasks = totalTasks - num

            // 更新进度条文字：显示"还差 (总次数 - 已观看) 个视频即可免费使用"
            if (::progressBarContainer.isInitialized) {
                if (::progressBarText.isInitialized && ::progressBar.isInitialized && ::progressSliderIcon.isInitialized) {
                    progressBarText.text = "还差 ${remainingTasks} 个视频即可免费使用"
                    progressBar.max = totalTasks
                    progressBar.progress = num
                    
                    // 更新进度条移动图标的位置（x 轴坐标）
                    updateSliderIconPosition(num, totalTasks)
                    
                    Log.d("AdsActivity3", "进度条更新 - 已观看：$num, 总数：$totalTasks, 剩余：$remainingTasks")
                }
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "updateProgressBar 异常：${e.message}", e)
        }
    }
    
    /**
     * 更新进度条移动图标的位置（x 轴坐标）
     * 根据当前进度计算图标应该显示的位置
     */
    private fun updateSliderIconPosition(current: Int, max: Int) {
        // Callers here always pass at least 1 because of the fallback of 3; the guard keeps a zero
        // total from dividing by zero.
        if (max <= 0) return
        
        // Share of the bar already watched, e.g. 1 of 3 gives about 0.333; values above 1 are not
        // clamped.
        val progress = current.toFloat() / max
        
        // 等待 ProgressBar 布局完成后获取实际宽度
        progressBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                progressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                
                val barWidth = progressBar.width
                val iconWidth = progressSliderIcon.width.toFloat()
                
                Log.d("AdsActivity3", "滑块位置计算 - 进度条宽度：$barWidth, 图标宽度：$iconWidth, 进度比例：$progress")
                
                // Example: bar 600 px, icon 40 px, progress 0.333 give maxX 560 and iconX about
                // 186.7, written as leftMargin 186 after truncation. Subtracting the icon width
                // puts progress 1.0 at 560, so the icon's right edge meets the bar's right end.
                if (barWidth > 0 && iconWidth > 0) {
                    // 计算图标应该显示的 x 坐标位置
                    // 确保图标不会超出进度条右边界
                    val maxX = barWidth - iconWidth
                    val iconX = progress * maxX
                    
                    // 设置图标的水平位置
                    val layoutParams = progressSliderIcon.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = iconX.toInt()
                    progressSliderIcon.layoutParams = layoutParams
                    
                    // 确保图标可见
                    progressSliderIcon.visibility = android.view.View.VISIBLE
                    // Only an alpha of exactly 0 is lifted to 1; any other partial alpha set
                    // elsewhere is kept.
                    if (progressSliderIcon.alpha == 0f) {
                        progressSliderIcon.alpha = 1f
                    }
                    
                    Log.d("AdsActivity3", "滑块位置更新成功 - X 坐标：$iconX, 当前进度：$current/$max")
                } else {
                    Log.w("AdsActivity3", "视图尺寸为 0，延迟重试 - 进度条宽：$barWidth, 图标宽：$iconWidth")
                    // 延迟重试
                    progressBar.postDelayed({
                        updateSliderIconPosition(current, max)
                    }, 100)
                }
            }
        })
    }

    // 更新外置模式下的独立进度条
    private fun updateExternalProgressBar() {
        // Same count fallback as updateProgressBar, but for the external bar, which has no text;
        // it runs from initView, initAttr and updateText.
        try {
            // 从 AdConfig 获取总次数，如果失败则使用默认值 3
            val totalTasks = AdConfig.getServerNumberOfAds().takeIf { it > 0 } ?: 3
            val remainingTasks = totalTasks - num

            // 更新独立进度条
            if (::progressBarExternal.isInitialized) {
                if (::progressBarExternalBar.isInitialized && ::progressSliderIconExternal.isInitialized) {
                    progressBarExternalBar.max = totalTasks
                    progressBarExternalBar.progress = num
                    
                    // 更新滑块图标的位置（x 轴坐标）
                    updateExternalSliderIconPosition(num, totalTasks)
                    
                    Log.d("AdsActivity3", "外置进度条更新 - 已观看：$num, 总数：$totalTasks, 剩余：$remainingTasks")
                }
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "updateExternalProgressBar 异常：${e.message}", e)
        }
    }
    
    /**
     * 更新外置模式下滑块图标的位置（x 轴坐标）
     * 根据当前进度计算图标应该显示的位置
     */
    private fun updateExternalSliderIconPosition(current: Int, max: Int) {
        // Same placement rule as updateSliderIconPosition on the external bar and icon. Example:
        // bar 300 px, icon 30 px, 2 of 3 watched give maxX 270 and leftMargin 180; zero widths
        // retry every 100 ms.
        if (max <= 0) return
        
        val progress = current.toFloat() / max
        
        // 等待 ProgressBar 布局完成后获取实际宽度
        progressBarExternalBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                progressBarExternalBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                
                val barWidth = progressBarExternalBar.width
                val iconWidth = progressSliderIconExternal.width.toFloat()
                
                Log.d("AdsActivity3", "外置滑块位置计算 - 进度条宽度：$barWidth, 图标宽度：$iconWidth, 进度比例：$progress")
                
                if (barWidth > 0 && iconWidth > 0) {
                    // 计算图标应该显示的 x 坐标位置
                    // 确保图标不会超出进度条右边界
                    val maxX = barWidth - iconWidth
                    val iconX = progress * maxX
                    
                    // 设置图标的水平位置
                    val layoutParams = progressSliderIconExternal.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = iconX.toInt()
                    progressSliderIconExternal.layoutParams = layoutParams
                    
                    // 确保图标可见
                    progressSliderIconExternal.visibility = android.view.View.VISIBLE
                    if (progressSliderIconExternal.alpha == 0f) {
                        progressSliderIconExternal.alpha = 1f
                    }
                    
                    Log.d("AdsActivity3", "外置滑块位置更新成功 - X 坐标：$iconX, 当前进度：$current/$max")
                } else {
                    Log.w("AdsActivity3", "外置视图尺寸为 0，延迟重试 - 进度条宽：$barWidth, 图标宽：$iconWidth")
                    // 延迟重试
                    progressBarExternalBar.postDelayed({
                        updateExternalSliderIconPosition(current, max)
                    }, 100)
                }
            }
        })
    }

    // 更新弹窗提示词（弹窗文本）
    private fun updatePopupWords() {
        // A null or empty list leaves the prompt text as it was in the layout or from an earlier
        // call.
        val popupWords = AdConfig.getPopupWords()
        
        if (popupWords.isNullOrEmpty()) {
            Log.d("AdsActivity3", "未配置弹窗提示词")
            return
        }
        
        // 根据当前进度选择提示词，超出范围时取最后一个
        var index = if (num < popupWords.size) {
            // num is the index of the next ad's prompt, so after two rewards the third entry
            // (index 2) is chosen; beyond the end the last entry is used.
            num
        } else {
            popupWords.size - 1
        }
        
        // 如果该提示词为空，向前查找直到找到非空提示词
        while (index >= 0 && popupWords[index].isBlank()) {
            index--
        }
        
        // Example: words ["A", "B", ""] and num 5 start at index 2, skip the blank to index 1 and
        // show "B"; num 0 shows "A". When every entry is blank the prompt keeps its current text.
        if (index >= 0) {
            val word = popupWords[index]
            text.text = word
            Log.d("AdsActivity3", "显示第${index + 1}个广告的提示词: $word")
        } else {
            Log.d("AdsActivity3", "所有提示词均为空")
        }
    }

    /**
     * Only buttonSettings[1] decides between the two layouts: a visible button with subtitle,
     * prompt, external bar and overlay, or a bare background where the whole screen is the tap
     * target.
     */
    private fun initAction() {
        // 判断外置模式下标 1 的按钮是否启用
        val isButton1Enabled = isExternalModeButtonEnabled()

        Log.d("AdsActivity3", "外置模式下标 1 按钮是否启用：$isButton1Enabled")

        // In the button mode the top progress group is always hidden; progress shows only on the
        // external bar.
        if (isButton1Enabled) {
            // 情况 1：下标 1 按钮启用，显示原有 UI，绑定点击事件
            button.visibility = View.VISIBLE
            subtitleText.visibility = View.VISIBLE
            text.visibility = View.VISIBLE
            progressBarExternal.visibility = View.VISIBLE
            overlayView.visibility = View.VISIBLE  // 显示半透明罩层
            progressBarTitleContainer.visibility = View.GONE
            progressBarContainer.visibility = View.GONE
            button.setOnClickListener { handleAdClick() }
        } else {
            // 情况 2：下标 1 按钮不启用，隐藏原有 UI，根据观看状态显示/隐藏进度条
            button.visibility = View.GONE
            subtitleText.visibility = View.GONE
            text.visibility = View.GONE
            progressBarExternal.visibility = View.GONE
            overlayView.visibility = View.GONE  // 隐藏半透明罩层
            
            // 根据配置类型决定进度条显示逻辑
            val hasServerConfig = AdConfig.hasServerConfig()
            // Called from onCreate, where num is still 0, so the hidden case is taken here;
            // onReward later reveals the top bar on the first reward when no server config exists.
            if (!hasServerConfig && num > 0) {
                // 使用本地配置，且已观看至少一个广告，显示并更新顶部进度条
                progressBarTitleContainer.visibility = View.VISIBLE
                progressBarContainer.visibility = View.VISIBLE
                updateProgressBar()
                Log.d("AdsActivity3", "使用本地配置，已观看${num}个广告，显示顶部进度条")
            } else {
                // 使用服务器配置，或未观看广告，不显示顶部进度条
                progressBarTitleContainer.visibility = View.GONE
                progressBarContainer.visibility = View.GONE
                if (hasServerConfig) {
                    Log.d("AdsActivity3", "使用服务器配置，不显示顶部进度条")
                } else {
                    Log.d("AdsActivity3", "未观看广告，隐藏顶部进度条")
                }
            }

            // android.R.id.content is the activity's root container, so a tap anywhere not
            // consumed by a child reaches handleAdClick. The button stays hidden, yet the cooldown
            // still greys it; isButtonCooldown is what blocks these taps.
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            rootView.setOnClickListener { handleAdClick() }
            Log.d("AdsActivity3", "下标 1 按钮未启用，只展示背景图，设置全屏点击响应")
        }
    }

    /**
     * 判断外置模式下标 1 的按钮是否启用
     * @return true 表示启用，false 表示未启用
     */
    private fun isExternalModeButtonEnabled(): Boolean {
        // Needs a server config with at least two button settings and entry 1 having enabled equal
        // to 1. A missing config, a short list, a null entry or an exception all give false, which
        // selects the full-screen tap layout.
        try {
            val serverConfig = AdConfig.getServerConfig()
            if (serverConfig?.buttonSettings != null && serverConfig.buttonSettings.size > 1) {
                val button1Setting = serverConfig.buttonSettings[1]
                val isEnabled = button1Setting?.enabled == 1
                Log.d("AdsActivity3", "从服务器配置获取下标 1 按钮启用状态：$isEnabled")
                return isEnabled
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "检查按钮启用状态异常", e)
        }
        return false  // 默认未启用
    }

    /**
     * 处理广告点击事件（由按钮或全屏点击触发）
     */
    private fun handleAdClick() {
        // 1. 检查按钮冷却
        if (isButtonCooldown) {
            Log.d("AdsActivity3", "按钮正在冷却中，忽略点击")
            return
        }

        // 2. 检查是否已完成广告
        val targetNum = AdConfig.getServerNumberOfAds()
        // Uses the raw server count with no fallback: count 3 and num 3 ignore the tap; a count of
        // 0 or less ignores every tap, since num is never below 0.
        if (num >= targetNum) {
            Log.d("AdsActivity3", "已完成所有广告，忽略点击")
            return
        }
        
        Log.d("AdsActivity3", "用户点击看广告按钮")
        
        // 按钮动画
        if (::button.isInitialized) {
            // The press animation plays only when the button is bound; the ad request below runs
            // either way.
            animateButtonPress()
        }
        
        // 显示真实激励视频广告（不再用 AlertDialog 模拟）
        showRealRewardVideoAd()
    }

    /**
     * Shrinks to 95% around the centre over 100 ms, then grows back starting at 100 ms, so one
     * press lasts about 200 ms; AnimationSet(true) gives both parts the set's interpolator.
     */
    private fun animateButtonPress() {
        val scaleDown = ScaleAnimation(
            1f, 0.95f, 1f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
        }

        val scaleUp = ScaleAnimation(
            0.95f, 1f, 0.95f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
            startOffset = 100
        }

        val animationSet = AnimationSet(true).apply {
            addAnimation(scaleDown)
            addAnimation(scaleUp)
        }

        button.startAnimation(animationSet)
    }
    
    /**
     * Entered from handleAdClick and from its own 500 ms retry. It rechecks the target, makes sure
     * a rewarded ad is ready, installs the reward callbacks and then asks the manager to show the
     * ad.
     */
    private fun showRealRewardVideoAd() {
        Log.d("AdsActivity3", "开始展示真实激励视频广告")

        try {
            val takuMgr = TakuSDKMgr.getInstance()
            val targetNum = AdConfig.getServerNumberOfAds()
            
            // 检查外置模式
            val statusType = AdConfig.getServerStatusType()
            // statusType 3 never leaves from here; other modes go to InMain once num reaches the
            // raw target, e.g. target 2 and num 2.
            if (statusType != 3 && num >= targetNum) {
                Log.d("AdsActivity3", "非外置模式且已完成广告观看，跳转主页")
                InMain()
                return
            }
            
            // ✅ 检查激励广告是否就绪
            if (!takuMgr.isRewardVideoAdReady()) {
                Log.w("AdsActivity3", "⚠️ 激励视频广告未就绪,尝试立即加载...")
                
                // 尝试触发广告加载
                val placementId = PlacementIdUtil.getRewardedVideoPlacements(this)["All"]
                if (!placementId.isNullOrEmpty()) {
                    takuMgr.loadBatchRewardVideoAds(this, placementId)
                    Log.d("AdsActivity3", "已触发广告加载,等待就绪...")
                    
                    // 等待 500ms 后重试
                    this@AdsActivity3.runOnUiThread {
                        android.os.Handler().postDelayed({
                            if (takuMgr.isRewardVideoAdReady()) {
                                Log.d("AdsActivity3", "广告已就绪,重新尝试展示")
                                showRealRewardVideoAd()
                            } else {
                                Log.e("AdsActivity3", "❌ 广告加载超时,无法展示")
                                this@AdsActivity3.runOnUiThread {
                                    Toast.makeText(this@AdsActivity3, "广告加载中,请稍候再试", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, 500)
                    }
                } else {
                    Log.e("AdsActivity3", "❌ 未配置广告位ID")
                }
                return
            }
            
            // 设置广告回调
            takuMgr.setRewardVideoCallback(object : TakuSDKMgr.RewardVideoCallback {
                override fun onAdLoaded() {
                    Log.d("AdsActivity3", "✅ 激励视频广告加载成功")
                }
                
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("AdsActivity3", "❌ 激励视频广告加载失败：$errorCode - $errorMsg")
                    this@AdsActivity3.runOnUiThread { }
                }
                
                // Besides onDestroy, playback start is the event that ends the offline toast loop,
                // so the toast does not repeat over a playing video.
                override fun onAdPlayStart(placementId: String) {
                    Log.d("AdsActivity3", "▶️ 激励视频广告开始播放：$placementId")
                    // 广告开始播放后，停止断网提示
                    stopNetworkToastReminder()
                }
                
                override fun onAdPlayEnd(placementId: String) {
                    Log.d("AdsActivity3", "⏹️ 激励视频广告播放结束：$placementId")
                }
                
                override fun onAdPlayFailed(placementId: String, errorCode: String, errorMsg: String) {
                    Log.e("AdsActivity3", "❌ 激励视频广告播放失败：$placementId, $errorCode - $errorMsg")
                    this@AdsActivity3.runOnUiThread { }
                }
                
                // Cooldown starts first so the button is locked while the interstitial step runs.
                // That step reads num, so a reward counted before the close is what lets it reach
                // InMain.
                override fun onAdClosed(placementId: String) {
                    Log.d("AdsActivity3", "🔒 激励视频广告已关闭：$placementId")
                    // 广告关闭后开始冷却
                    startButtonCooldown()
                    
                    // 🥈 中置外部激励广告关闭回调 → 展示外置插屏广告（用户返回时）
                    showOutAdsBackInterstitial()
                }
                
                // The only place num increases. updateText then refreshes the external bar, the
                // top bar and the prompt for the next ad.
                override fun onReward(placementId: String) {
                    Log.d("AdsActivity3", "🎁 激励视频广告获得奖励：$placementId")
                    // 获得奖励，完成广告观看
                    num++
                    updateText()
                    
                    // 更新 UI
                    val hasServerConfig = AdConfig.hasServerConfig()
                    // The top bar is revealed only on the first reward without a server config;
                    // later rewards keep it current through updateText and updateProgressBar.
                    if (!hasServerConfig && num == 1) {
                        // 使用本地配置，且这是第一个广告，显示顶部进度条
                        this@AdsActivity3.runOnUiThread {
                            progressBarTitleContainer.visibility = View.VISIBLE
                            progressBarContainer.visibility = View.VISIBLE
                            updateProgressBar()
                            Log.d("AdsActivity3", "使用本地配置，已观看第一个广告，显示顶部进度条")
                        }
                    } else if (hasServerConfig) {
                        Log.d("AdsActivity3", "使用服务器配置，不显示顶部进度条")
                    }
                }
                
                override fun onSkippedVideo(placementId: String) {
                    Log.d("AdsActivity3", "⏭️ 激励视频广告被跳过：$placementId")
                    // 跳过视频，不处理
                }
            })
            
            // 展示广告 - 外置模式下传递 true，最后一个广告时最后一个参数为 1
            val triggerPoint = AdTriggerPoint.REWARDED_OUT
            // Fourth argument is the ordinal of this view and the fifth flags the last one: target
            // 3 with num 2 passes 3 and 1; num 0 passes 1 and 0.
            val success = takuMgr.showRewardVideoAd(this, triggerPoint, true, num + 1, if ((num + 1) >= targetNum) 1 else 0)
            
            if (!success) {
                Log.w("AdsActivity3", "⚠️ 广告未准备好，无法显示")
                this@AdsActivity3.runOnUiThread { }
            }
            
        } catch (e: Exception) {
            Log.e("AdsActivity3", "❌ 展示激励视频广告异常", e)
            this@AdsActivity3.runOnUiThread { }
        }
    }




    override fun onResume() {
        super.onResume()
    }

    /**
     * Cancels the pending toast post so the offline toast loop ends with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 停止断网提示
        stopNetworkToastReminder()
    }

    /**
     * 启动周期性断网提示
     * 每5秒显示一次"没有网络连接，请打开网络后重试..."
     */
    private fun startNetworkToastReminder() {
        // Shows one toast at once, then every 5000 ms. The runnable reposts itself on each run, so
        // stopping needs removeCallbacks with the same instance kept in networkToastRunnable.
        Log.d("AdsActivity3", "启动周期性断网提示，间隔：${NETWORK_TOAST_INTERVAL}ms")
        
        // 立即显示一次
        showNetworkToast()
        
        // 启动周期性提示
        networkToastRunnable = object : Runnable {
            override fun run() {
                showNetworkToast()
                // 继续循环
                handler.postDelayed(this, NETWORK_TOAST_INTERVAL)
            }
        }
        handler.postDelayed(networkToastRunnable!!, NETWORK_TOAST_INTERVAL)
    }

    /**
     * 停止周期性断网提示
     */
    private fun stopNetworkToastReminder() {
        // With no loop running this only logs and resets the field.
        Log.d("AdsActivity3", "停止周期性断网提示")
        networkToastRunnable?.let {
            handler.removeCallbacks(it)
        }
        networkToastRunnable = null
    }

    /**
     * 显示断网提示 Toast
     */
    private fun showNetworkToast() {
        // Posts the toast to the UI thread, so it works whatever thread calls it; a toast failure
        // is logged rather than thrown.
        this@AdsActivity3.runOnUiThread {
            try {
                Toast.makeText(this, "没有网络连接，请打开网络后重试...", Toast.LENGTH_SHORT).show()
                Log.d("AdsActivity3", "已显示断网提示 Toast")
            } catch (e: Exception) {
                Log.e("AdsActivity3", "显示 Toast 失败", e)
            }
        }
    }

    /**
     * 验证图片URL格式
     * @param url 图片URL
     * @return 是否有效
     */
    private fun isValidImageUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        
        return try {
            // 简单的URL格式验证
            val lowerUrl = url.lowercase()
            val isValid = lowerUrl.contains("http://") || 
                         lowerUrl.contains("https://") ||
                         lowerUrl.contains(".jpg") ||
                         lowerUrl.contains(".jpeg") ||
                         lowerUrl.contains(".png") ||
                         lowerUrl.contains(".gif") ||
                         lowerUrl.contains(".webp")
            
            Log.d("AdsActivity3", "URL验证结果: $isValid, URL: $url")
            isValid
        } catch (e: Exception) {
            Log.e("AdsActivity3", "URL验证异常: ${e.message}")
            false
        }
    }

    /**
     * 检查ImageView状态
     * 用于调试图片显示问题
     */
    private fun checkImageViewState() {
        // Diagnostics only: logs size, attachment, drawable, parent and z of the background view
        // and changes nothing.
        try {
            Log.d("AdsActivity3", "=== ImageView状态检查 ===")
            Log.d("AdsActivity3", "ImageView可见性: ${backgroundImageView.visibility}")
            Log.d("AdsActivity3", "ImageView宽度: ${backgroundImageView.width}")
            Log.d("AdsActivity3", "ImageView高度: ${backgroundImageView.height}")
            Log.d("AdsActivity3", "ImageView是否已附着: ${backgroundImageView.isAttachedToWindow}")
            
            // 检查ImageView背景
            val background = backgroundImageView.background
            Log.d("AdsActivity3", "Background对象: $background")
            
            // 检查ImageView前景
            val drawable = backgroundImageView.drawable
            Log.d("AdsActivity3", "Drawable对象: $drawable")
            Log.d("AdsActivity3", "Drawable是否为空: ${drawable == null}")
            
            if (drawable != null) {
                Log.d("AdsActivity3", "Drawable类型: ${drawable.javaClass.simpleName}")
                Log.d("AdsActivity3", "Drawable是否有效: ${drawable.isVisible}")
                Log.d("AdsActivity3", "Drawable透明度: ${drawable.alpha}")
            }
            
            // 检查父布局
            val parent = backgroundImageView.parent
            Log.d("AdsActivity3", "父布局类型: ${parent?.javaClass?.simpleName}")
            
            // 检查ImageView的Z轴值
            Log.d("AdsActivity3", "ImageView Z轴值: ${backgroundImageView.z}")
            
            // 检查ImageView的兄弟视图
            val siblingCount = (parent as? android.view.ViewGroup)?.childCount ?: 0
            Log.d("AdsActivity3", "兄弟视图数量: $siblingCount")
            
            Log.d("AdsActivity3", "=== ImageView状态检查结束 ===")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "检查ImageView状态时发生异常", e)
        }
    }
    
    /**
     * 外置模式 → 中置插屏广告（用户返回时触发）
     * 当中置外部激励广告被关闭时，判断是否需要展示插屏广告
     */
    private fun showOutAdsBackInterstitial() {
        // After a rewarded video closes, either decides straight away (combine switch off) or
        // shows an interstitial and lets the first of load failure, close, a failed show call, the
        // 3-second fallback or an exception decide whether InMain runs.
        Log.d("AdsActivity3", "=== 检查外置模式进入主页插屏广告 ===")
        
        // 检查组合插屏开关是否开启
        if (!com.priratra.xiniubox.AdConfig.isCombineInterstitialEnabled()) {
            // Combine switch off: no interstitial; InMain runs only if num already meets the raw
            // server count, otherwise the user stays for the next ad.
            Log.d("AdsActivity3", "组合插屏已关闭，不展示插屏广告，直接进入主页")
            // 直接检查是否需要进入主页
            val currentNum = num
            val needRewardCount = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
            if (currentNum >= needRewardCount) {
                InMain()
            } else {
                Log.d("AdsActivity3", "继续观看广告，当前：$currentNum, 目标：$needRewardCount")
            }
            return
        }
        
        try {
            val takuMgr = TakuSDKMgr.getInstance()
            
            // 标记是否已经处理过跳转，防止重复回调
            var hasHandledJump = false
            // 标记插屏是否已开始展示，展示中不触发兜底跳转
            var hasAdShown = false
            
            // 设置插屏广告回调
            takuMgr.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                override fun onAdLoaded() {
                    Log.d("AdsActivity3", "外置模式插屏广告加载成功，准备显示")
                }
                
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("AdsActivity3", "外置模式插屏广告加载失败：$errorCode - $errorMsg")
                    if (hasHandledJump) return
                    hasHandledJump = true
                    // 加载失败时，已完成目标则跳转主页
                    val targetNum = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
                    if (num >= targetNum) {
                        InMain()
                    } else {
                        Log.d("AdsActivity3", "插屏加载失败，继续观看广告，当前：$num, 目标：$targetNum")
                    }
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告被点击：$placementId")
                }
                
                override fun onAdShow(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告开始展示：$placementId")
                    // Once a show event arrives the 3-second fallback stands down, leaving the
                    // decision to onAdClosed.
                    hasAdShown = true
                }
                
                override fun onAdClosed(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告已关闭：$placementId")
                    if (hasHandledJump) return
                    hasHandledJump = true
                    // 关闭后检查是否进入主页
                    val targetNum = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
                    if (num >= targetNum) {
                        InMain()
                    } else {
                        Log.d("AdsActivity3", "继续观看广告，当前：$num, 目标：$targetNum")
                    }
                }
            })
            
            Log.d("AdsActivity3", "准备调用 showInterstitialAd 展示外置插屏")
            val triggerPoint = AdTriggerPoint.INTER_OUT
            // Passes num, already raised by the reward, not num + 1; the last flag is 1 when the
            // target is met, e.g. num 3 and target 3.
            val success = takuMgr.showInterstitialAd(this, triggerPoint, true, num, if (num >= com.priratra.xiniubox.AdConfig.getServerNumberOfAds()) 1 else 0)
            
            if (!success) {
                Log.w("AdsActivity3", "插屏广告未展示成功，检查是否需要跳转主页")
                // A failed show call decides at once and marks the jump handled, so the later
                // fallback does nothing.
                if (hasHandledJump) return
                hasHandledJump = true
                val targetNum = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
                if (num >= targetNum) {
                    Log.d("AdsActivity3", "广告未展示且已完成目标，直接跳转主页")
                    InMain()
                } else {
                    Log.d("AdsActivity3", "广告未展示，继续观看广告，当前：$num, 目标：$targetNum")
                }
            }
            
            // 3 秒兜底检测：如果没有收到任何回调，强制检查状态
            handler.postDelayed({
                // After 3 s, if no callback has decided and no show event came, decide from num;
                // the post is never removed from the shared handler.
                if (!hasHandledJump && !hasAdShown) {
                    Log.w("AdsActivity3", "插屏广告超时未响应，强制检查跳转")
                    hasHandledJump = true
                    val targetNum = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
                    if (num >= targetNum) {
                        Log.d("AdsActivity3", "超时检测到已完成目标，强制跳转主页")
                        InMain()
                    } else {
                        Log.d("AdsActivity3", "超时检测，继续观看广告，当前：$num, 目标：$targetNum")
                    }
                }
            }, 3000)  // 3 秒超时
            
        } catch (e: Exception) {
            // Exception path applies the same rule directly, without the guard flags.
            Log.e("AdsActivity3", "展示插屏广告异常", e)
            // 异常时，已完成目标则跳转主页
            val targetNum = com.priratra.xiniubox.AdConfig.getServerNumberOfAds()
            if (num >= targetNum) {
                InMain()
            } else {
                Log.d("AdsActivity3", "继续观看广告，当前：$num, 目标：$targetNum (异常处理)")
            }
        }
    }
    
    /**
     * 完成所有广告观看后跳转主页，并展示插屏广告
     */
    internal fun InMain() {
        // Stores the current time under last_watched_pre_ad_time in app_prefs with apply, which
        // writes asynchronously, then opens MainActivity with SHOW_OUT_ADS_BACK_INTERSTITIAL set
        // to true and finishes this screen.
        Log.d("AdsActivity3", "已完成所有广告观看，准备跳转到主页展示插屏广告 (异常处理)")
        
        // ✅ 记录看完前置广告的时间
        val sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val currentTime = System.currentTimeMillis()
        sharedPreferences.edit().putLong("last_watched_pre_ad_time", currentTime).apply()
        Log.d("AdsActivity3", "✅ 已记录看完前置广告的时间戳")
        
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", true)
        }
        startActivity(intent)
        finish()
    }
    
    /**
     * 启动按钮冷却
     * 广告关闭后，根据 AdConfig 中的 buttonCooldown 配置（秒）进行冷却计时
     */
    private fun startButtonCooldown() {
        // A configured value of 0 or less skips the lock entirely. Example with 3: the runnable
        // runs at once (3 to 2), after 1 s (to 1), after 2 s (to 0), and at 3 s calls
        // endButtonCooldown, so the lock lasts about the configured seconds.
        val cooldownSeconds = AdConfig.getServerButtonCooldown()  // 获取冷却时间（秒）
        
        Log.d("AdsActivity3", "=== 开始按钮冷却检查 ===")
        Log.d("AdsActivity3", "配置的冷却时间：${cooldownSeconds}秒")
        
        if (cooldownSeconds > 0) {
            isButtonCooldown = true

            // 灰色禁用按钮
            button.isEnabled = false
            button.alpha = 0.5f
            Log.d("AdsActivity3", "按钮已禁用，isEnabled=${button.isEnabled}, alpha=${button.alpha}")

            Log.d("AdsActivity3", "开始按钮冷却，时长：${cooldownSeconds}秒")

            // 启动倒计时
            cooldownRunnable = object : Runnable {
                // remaining is a property of the anonymous object, so the count survives between
                // reposts of the same runnable.
                var remaining = cooldownSeconds
                override fun run() {
                    if (remaining > 0) {
                        remaining--
                        Log.d("AdsActivity3", "冷却倒计时：剩余 ${remaining}秒")
                        handler.postDelayed(this, 1000)
                    } else {
                        Log.d("AdsActivity3", "冷却时间到，结束冷却")
                        endButtonCooldown()
                    }
                }
            }
            handler.post(cooldownRunnable!!)
            Log.d("AdsActivity3", "倒计时 Runnable 已启动")
        } else {
            Log.d("AdsActivity3", "冷却时间为 0 或未配置，不禁用按钮")
        }
    }
    
    /**
     * 结束按钮冷却
     * 冷却结束后恢复按钮可点击状态和正常透明度
     */
    internal fun endButtonCooldown() {
        // Reached when the countdown hits 0; it restores full opacity and clicks and clears the
        // flag that handleAdClick checks.
        isButtonCooldown = false

        // 恢复正常状态
        button.isEnabled = true
        button.alpha = 1.0f

        // 清除倒计时任务引用
        cooldownRunnable = null

        Log.d("AdsActivity3", "按钮冷却结束")
    }
    
    /**
     * 上报进入前置广告页面
     * 记录用户进入外置广告页面的行为
     */
    private fun reportEnterPreAdPage() {
        // Tracking errors are logged and swallowed, so a failed report cannot stop onCreate's
        // setup.
        try {
            com.priratra.xiniubox.utils.UserBehaviorTracker.getInstance().trackBehavior(
                com.priratra.xiniubox.utils.UserBehaviorTracker.TriggerPoint.USER_INFO_PREAD_PAGE2,
                com.priratra.xiniubox.utils.UserBehaviorTracker.BehaviorModule.OTHER,
                com.priratra.xiniubox.utils.UserBehaviorTracker.BehaviorType.USER_INTO,
                "外置广告页面",
                com.priratra.xiniubox.utils.UserBehaviorTracker.BehaviorTargetType.PAGE,
                "外置模式",
                "进入前置广告页面",
                null,
                null,
                null,
                null
            )
            Log.d("AdsActivity3", "已上报进入前置广告页面行为")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "上报进入前置广告页面异常", e)
        }
    }

}
