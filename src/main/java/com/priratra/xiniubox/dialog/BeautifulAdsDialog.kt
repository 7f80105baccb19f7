/*
 * Shows a full-screen, transparent ad dialog that tracks how many ads have been watched against a
 * target count, with a progress bar, a hint for each watch and a button that asks the listener to
 * play the next ad. The host reports progress back through updateWatchCount or setCurrentCount,
 * and once the count reaches the target the dialog marks itself complete, dismisses and calls
 * close on the listener. After each tap the button is locked for a cooldown read from AdConfig,
 * timed by a main-looper Handler. Plain dismiss is refused until completion, while forceDismiss
 * and dismissForAdPlaying skip that check.
 */
package com.priratra.xiniubox.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.priratra.xiniubox.AdConfig
import com.priratra.xiniubox.R

/**
 * 美化版广告弹窗
 */
class BeautifulAdsDialog(context: Context, private val isExternalMode: Boolean = false) : Dialog(context, R.style.Theme_BeautifulAdsDialog) {
    
    /**
     * These views are bound in initView, so the public setters check progressBar.isInitialized
     * before they redraw, because they may run before onCreate.
     */
    private lateinit var sureButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var subtitleText: TextView
    private lateinit var successMark: ImageView
    private lateinit var popupWordsText: TextView
    
    /**
     * Both counts can be set before the dialog is shown, and initData then draws whatever values
     * they hold.
     */
    private var currentCount: Int = 0
    private var targetCount: Int = 3
    
    private var tipListener: TipListener? = null
    
    // 添加流程完成标志，防止提前关闭
    private var isAdCompleted: Boolean = false
    
    // 手动管理按钮冷却状态
    private var isButtonCooldown: Boolean = false
    /**
     * The main looper keeps the cooldown callbacks on the UI thread, where they change the button.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var cooldownRunnable: Runnable? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置窗口特性
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        
        // The layout has to be set before initView, because findViewById looks in it.
        setContentView(R.layout.dialog_main_ads_beautiful)
        
        // 设置窗口属性
        window?.apply {
            // The window fills the screen with a clear background, so only the layout's own views
            // are drawn.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            // 禁用默认的系统UI样式
            decorView.setBackgroundColor(Color.TRANSPARENT)
            
            // 移除系统默认的背景装饰
            val contentView = findViewById<View>(android.R.id.content)
            contentView?.setBackgroundColor(Color.TRANSPARENT)
        }
        
        // initView must run first, because every update in initData writes to the lateinit views.
        initView()
        initData()
    }
    
    private fun initView() {
        sureButton = findViewById(R.id.sure)
        progressBar = findViewById(R.id.progressBar)
        progressText = findViewById(R.id.progressText)
        subtitleText = findViewById(R.id.subtitle)
        successMark = findViewById(R.id.successMark)
        popupWordsText = findViewById(R.id.popupWordsText)
        
        // A tap is ignored during cooldown or once the target is met. Otherwise the cooldown
        // starts before sure() is called, so repeated taps while an ad loads do nothing.
        sureButton.setOnClickListener {
            // 检查按钮是否在冷却中
            if (isButtonCooldown) {
                android.util.Log.d("BeautifulAdsDialog", "按钮正在冷却中，忽略点击")
                return@setOnClickListener
            }
            
            // 如果广告任务已完成，也不允许点击
            if (currentCount >= targetCount) {
                android.util.Log.d("BeautifulAdsDialog", "广告任务已完成，忽略点击")
                return@setOnClickListener
            }
            
            // 开始按钮冷却
            android.util.Log.d("BeautifulAdsDialog", "用户点击看广告按钮")
            startButtonCooldown()
            
            tipListener?.sure()
        }
    }
    
    private fun initData() {
        updateServerTexts()
        updatePopupWords()
        updateProgress()
        updateButtonText()
    }
    
    /**
     * 从服务器配置更新副标题
     */
    private fun updateServerTexts() {
        // Any exception from AdConfig is logged and swallowed, so the subtitle keeps the text from
        // the layout.
        try {
            val hasServerConfig = AdConfig.hasServerConfig()
            android.util.Log.d("BeautifulAdsDialog", "是否有服务器配置: $hasServerConfig")
            
            if (hasServerConfig) {
                val serverData = AdConfig.getServerConfig()
                
                // 可选：更新副标题
                if (serverData != null) {
                    val subtitle = serverData.titleOfAds
                    if (!subtitle.isNullOrEmpty()) {
                        subtitleText.text = subtitle
                        android.util.Log.d("BeautifulAdsDialog", "副标题已更新为: $subtitle")
                    }
                    android.util.Log.d("BeautifulAdsDialog", "服务器文本更新完成")
                }
            } else {
                android.util.Log.w("BeautifulAdsDialog", "无服务器配置，使用默认文本")
            }
        } catch (e: Exception) {
            android.util.Log.e("BeautifulAdsDialog", "更新服务器文本异常", e)
        }
    }
    
    /**
     * 更新弹窗提示词的文本及显示/隐藏状态
     */
    private fun updatePopupWords() {
        // 从AdConfig获取提示文字列表
        val popupWords = AdConfig.getPopupWords()
        
        // A null or empty list hides the hint entirely.
        if (popupWords != null && popupWords.isNotEmpty()) {
            // 根据当前观看次数选择对应的提示词
            // currentCount从0开始，索引也从0开始
            // 第1次点击(currentCount=0) -> 索引0 (广告1)
            // 第3次点击(currentCount=2) -> 索引2 (广告3)
            val index = if (currentCount < popupWords.size) {
                currentCount  // 直接使用currentCount作为索引
            } else {
                popupWords.size - 1  // 超出范围则使用最后一个
            }
            
            // 跳过空白提示词，向前查找
            var validIndex = index
            // Walks back past blank entries. For example, with words ["a", "", ""] and
            // currentCount 5, the index is clamped to 2 and the loop stops at 0, which shows "a".
            // If every entry up to the index is blank, validIndex ends at -1 and the hint is
            // hidden.
            while (validIndex >= 0 && popupWords[validIndex].isBlank()) {
                validIndex--
            }
            
            if (validIndex >= 0) {
                val selectedWord = popupWords[validIndex]
                popupWordsText.text = selectedWord
                popupWordsText.visibility = android.view.View.VISIBLE
                android.util.Log.d("BeautifulAdsDialog", "显示第${validIndex + 1}个广告的提示词: $selectedWord")
            } else {
                // 没有有效的文字，隐藏TextView
                popupWordsText.visibility = android.view.View.GONE
                android.util.Log.d("BeautifulAdsDialog", "所有提示词均为空")
            }
        } else {
            // 没有弹窗提示词，隐藏TextView
            popupWordsText.visibility = android.view.View.GONE
            android.util.Log.d("BeautifulAdsDialog", "未配置弹窗提示文字,隐藏TextView")
        }
    }
    
    /**
     * Unlike setCurrentCount, this also refreshes the hint. On reaching the target, isAdCompleted
     * is set first so the overridden dismiss lets the dialog close. Dismissal and close happen
     * only when a listener is set; otherwise the dialog stays open with the flag set.
     */
    fun updateWatchCount(newCount: Int) {
        currentCount = newCount
        updateProgress()
        updateButtonText()
        updatePopupWords()
        if (currentCount >= targetCount) {
            isAdCompleted = true
            tipListener?.let { listener ->
                dismiss()
                listener.close()
            }
        }
    }
    
    /**
     * Before onCreate this only stores the value. The hint is not refreshed here.
     */
    fun setTargetCount(count: Int) {
        targetCount = count
        if (this::progressBar.isInitialized) {
            updateProgress()
            updateButtonText()
        }
    }
    
    fun setCurrentCount(count: Int) {
        currentCount = count
        if (this::progressBar.isInitialized) {
            updateProgress()
            updateButtonText()
        }
    }
    
    private fun updateProgress() {
        // Integer percentage, truncated: 1 of 3 gives 33.33, which becomes 33. A target of zero or
        // less shows 0 and avoids dividing by zero.
        val progress = if (targetCount > 0) ((currentCount.toFloat() / targetCount.toFloat()) * 100).toInt() else 0
        progressBar.progress = progress
        progressText.text = "($currentCount/$targetCount)"
    }
    
    /**
     * The text is left alone during cooldown, and endButtonCooldown calls this again to restore
     * it.
     */
    private fun updateButtonText() {
        // 如果正在冷却，不改动按钮文本
        if (!isButtonCooldown) {
            // 直接根据模式设置按钮文本
            val buttonText = if (isExternalMode) {
                // 外置广告模式
                AdConfig.getExternalModeButtonText()
            } else {
                // 内置广告模式
                AdConfig.getBuiltInModeButtonText()
            }
            sureButton.text = buttonText
            android.util.Log.d("BeautifulAdsDialog", "${if (isExternalMode) "外置" else "内置"}模式按钮文本：$buttonText")
        }
    }
    
    /**
     * 开始按钮冷却
     * 按钮会被禁用并半透明，直到冷却结束
     */
    private fun startButtonCooldown() {
        // The cooldown is set up and the button greyed before any delay, so the guard in the click
        // listener takes effect at once.
        val cooldownSeconds = getButtonCooldown()
        isButtonCooldown = true
        sureButton.setEnabled(false)
        sureButton.alpha = 0.5f
        
        android.util.Log.d("BeautifulAdsDialog", "开始按钮冷却，时长：${cooldownSeconds}秒")
        
        // With N seconds the runnable runs at once and then every second, decrementing remaining
        // until it reaches zero. It ends the cooldown on its run after N one-second delays: for 3,
        // at about 3 s. A zero cooldown ends after 100 ms.
        if (cooldownSeconds > 0) {
            // 每秒倒计时一次，归零后结束冷却
            cooldownRunnable = object : Runnable {
                // The countdown state belongs to this runnable instance, so each cooldown starts
                // fresh.
                var remaining = cooldownSeconds
                
                override fun run() {
                    if (remaining > 0) {
                        remaining--
                        handler.postDelayed(this, 1000)
                    } else {
                        // 冷却结束
                        endButtonCooldown()
                    }
                }
            }
            handler.post(cooldownRunnable!!)
        } else {
            // 如果没有冷却时间，立即恢复按钮
            handler.postDelayed({ endButtonCooldown() }, 100)
        }
    }
    
    /**
     * 结束按钮冷却
     */
    private fun endButtonCooldown() {
        isButtonCooldown = false
        sureButton.isEnabled = true
        sureButton.alpha = 1.0f
        
        // 恢复按钮文本
        updateButtonText()
        
        // Dropping the finished runnable marks that no countdown is pending.
        cooldownRunnable = null
        android.util.Log.d("BeautifulAdsDialog", "按钮冷却结束")
    }
    
    /**
     * 获取冷却时间（从 AdConfig 获取）
     */
    private fun getButtonCooldown(): Int {
        val cooldown = AdConfig.getServerButtonCooldown()
        android.util.Log.d("BeautifulAdsDialog", "从 AdConfig 获取按钮冷却时间：$cooldown 秒")
        // Negative values from config are clamped to 0, which takes the 100 ms path.
        return if (cooldown > 0) cooldown else 0
    }
    
    // 阻止默认的dismiss行为，防止用户点击外部或返回键关闭弹窗
    override fun dismiss() {
        // 只有在整个广告流程完成后才允许关闭
        if (isAdCompleted) {
            // Dialog.cancel, which the back key and outside touches trigger, routes through here,
            // so those are refused until the target is reached.
            super.dismiss()
        } else {
            android.util.Log.d("BeautifulAdsDialog", "广告未完成，阻止关闭弹窗")
            // 不调用super.dismiss()，保持弹窗打开
        }
    }
    
    /**
     * 强制关闭弹窗，用于广告播放时
     */
    fun forceDismiss() {
        // Closes without setting isAdCompleted and without calling close on the listener.
        super.dismiss()
    }
    
    /**
     * 在广告播放时直接关闭弹窗，不触发close回调
     */
    fun dismissForAdPlaying() {
        // 在广告播放时，不调用任何回调
        android.util.Log.d("BeautifulAdsDialog", "强制关闭弹窗以播放广告")
        // Same bypass as forceDismiss, with a log entry. The listener gets no callback.
        super.dismiss()
    }
    
    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }
    
    /**
     * sure asks the host to play an ad; close is called once the watched count reaches the target.
     */
    interface TipListener {
        fun sure()
        fun close()
    }
}
