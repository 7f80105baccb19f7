/*
 * Builds the view tree for a self-rendered native ad in code and places it inside an ATNativeView.
 * createSelfRenderNativeView makes the host view at full width and a fixed 280dp height.
 * updateAdViewContent clears that host and fills it with the tree from buildSelfRenderLayout,
 * which takes text from the material and uses fixed Chinese text wherever the material or a field
 * is null. If building throws, a simpler fixed-text layout is used instead. setupClickHandling
 * attaches a listener that opens a web page through an ACTION_VIEW intent, and every size passes
 * through dp2px so it scales with screen density.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeView;

/**
 * 自渲染广告视图工具类
 */
public class SelfRenderViewUtil {
    
    /**
     * Log tag shared by every method here, so all of this class's messages can be filtered
     * together.
     */
    private static final String TAG = "SelfRenderViewUtil";
    
    /**
     * 创建自渲染的NativeAdView
     * @param context 上下文
     * @return 配置好的NativeAdView
     */
    public static ATNativeView createSelfRenderNativeView(Context context) {
        try {
            // If construction or setting the layout parameters throws, the method returns null, so
            // callers must check the result; updateAdViewContent only logs a warning for a null
            // host and returns.
            ATNativeView nativeAdView = new ATNativeView(context);
            
            // 设置基本布局参数
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 280) // 设置固定高度
            );
            // The height is fixed here, before any content exists, and nothing later in this class
            // changes it to match the layout built inside.
            nativeAdView.setLayoutParams(layoutParams);
            
            return nativeAdView;
        } catch (Exception e) {
            Log.e(TAG, "创建自渲染原生广告视图失败", e);
            return null;
        }
    }
    
    /**
     * 构建自渲染布局
     * @param context 上下文
     * @param nativeMaterial 广告素材
     * @return 构建好的View
     */
    public static View buildSelfRenderLayout(Context context, ATNativeMaterial nativeMaterial) {
        // nativeMaterial may be null, and each text field then falls back separately. Any
        // exception jumps to createFallbackLayout, so this returns null only when the fallback
        // itself also fails.
        try {
            // 创建主容器
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            container.setBackgroundColor(Color.WHITE);
            // Padding is 16dp on the sides and 12dp top and bottom; at density 2.0 that becomes
            // 32px and 24px.
            container.setPadding(dp2px(context, 16), dp2px(context, 12), dp2px(context, 16), dp2px(context, 12));
            
            // 顶部广告标识
            LinearLayout topLayout = new LinearLayout(context);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setPadding(0, 0, 0, dp2px(context, 8));
            
            TextView adTag = new TextView(context);
            adTag.setText("广告");
            // The single-argument setTextSize reads its value as sp, so text also follows the
            // user's font scale, unlike the dp sizes converted with dp2px.
            adTag.setTextSize(10);
            adTag.setTextColor(Color.parseColor("#FF6B35"));
            adTag.setBackgroundColor(Color.parseColor("#FFF3E0"));
            adTag.setPadding(dp2px(context, 6), dp2px(context, 2), dp2px(context, 6), dp2px(context, 2));
            
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            topLayout.addView(adTag, tagParams);
            
            // 添加弹性空间
            View spacer = new View(context);
            // Zero width with weight 1 makes the spacer take all the row width left after the tag,
            // keeping the tag at the left edge.
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1
            );
            topLayout.addView(spacer, spacerParams);
            
            container.addView(topLayout);
            
            // 主要内容区域
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // 左侧图片区域
            FrameLayout imageContainer = new FrameLayout(context);
            // The image box has a fixed 120 by 90 dp size and a 12dp right margin that separates
            // it from the text column.
            LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(
                dp2px(context, 120), dp2px(context, 90)
            );
            imageContainerParams.setMargins(0, 0, dp2px(context, 12), 0);
            imageContainer.setLayoutParams(imageContainerParams);
            
            // 主图片
            ImageView mainImage = new ImageView(context);
            // CENTER_CROP fills the whole box and trims the overflow instead of leaving empty
            // bands; the grey background shows whenever no drawable is set.
            mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mainImage.setBackgroundColor(Color.parseColor("#F0F0F0"));
            mainImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ));
            
            // 播放按钮
            ImageView playButton = new ImageView(context);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            // The play icon starts GONE and takes no space until something makes it visible.
            playButton.setVisibility(View.GONE); // 默认隐藏
            FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
                dp2px(context, 40), dp2px(context, 40)
            );
            playParams.gravity = android.view.Gravity.CENTER;
            playButton.setLayoutParams(playParams);
            
            imageContainer.addView(mainImage);
            // A FrameLayout draws its children in the order they are added, so adding the play
            // icon second places it on top of the image, centred by its gravity.
            imageContainer.addView(playButton);
            contentLayout.addView(imageContainer);
            
            // 右侧文字区域
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the text column fill whatever width the image box and
            // its margin leave in the row.
            textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1
            ));
            
            // 标题
            TextView titleText = new TextView(context);
            // Only null triggers the fallback title; an empty string from the material is shown as
            // an empty line.
            titleText.setText(nativeMaterial != null && nativeMaterial.getTitle() != null ? 
                nativeMaterial.getTitle() : "精彩内容推荐");
            titleText.setTextSize(15);
            titleText.setTextColor(Color.parseColor("#333333"));
            // The title is capped at two lines and cut with an ellipsis at the end, so long titles
            // cannot push the button down any further.
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleParams.setMargins(0, 0, 0, dp2px(context, 4));
            textLayout.addView(titleText, titleParams);
            
            // 描述
            TextView descText = new TextView(context);
            descText.setText(nativeMaterial != null && nativeMaterial.getDescriptionText() != null ? 
                nativeMaterial.getDescriptionText() : "发现更多优质内容，不容错过");
            descText.setTextSize(13);
            descText.setTextColor(Color.parseColor("#666666"));
            descText.setMaxLines(2);
            descText.setEllipsize(TextUtils.TruncateAt.END);
            
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            descParams.setMargins(0, 0, 0, dp2px(context, 6));
            textLayout.addView(descText, descParams);
            
            // 行动按钮
            Button actionButton = new Button(context);
            // The button takes its label from the material's call-to-action text when it is
            // present, and otherwise uses a fixed label.
            actionButton.setText(nativeMaterial != null && nativeMaterial.getCallToActionText() != null ? 
                nativeMaterial.getCallToActionText() : "了解更多");
            actionButton.setTextSize(13);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackgroundColor(Color.parseColor("#2196F3"));
            
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 32)
            );
            // The button keeps a fixed 32dp height whatever the length of its label.
            textLayout.addView(actionButton, buttonParams);
            
            contentLayout.addView(textLayout);
            container.addView(contentLayout);
            
            // 底部信息
            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setPadding(0, dp2px(context, 8), 0, 0);
            
            TextView sourceText = new TextView(context);
            sourceText.setText(nativeMaterial != null && nativeMaterial.getAdvertiserName() != null ? 
                nativeMaterial.getAdvertiserName() : "广告商");
            sourceText.setTextSize(11);
            sourceText.setTextColor(Color.parseColor("#999999"));
            
            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1
            );
            // Weight 1 lets the advertiser name take the spare width, which pushes the dislike
            // text to the right edge of the row.
            bottomLayout.addView(sourceText, sourceParams);
            
            TextView dislikeText = new TextView(context);
            dislikeText.setText("不感兴趣");
            dislikeText.setTextSize(11);
            dislikeText.setTextColor(Color.parseColor("#999999"));
            dislikeText.setPadding(dp2px(context, 8), dp2px(context, 4), dp2px(context, 8), dp2px(context, 4));
            
            bottomLayout.addView(dislikeText);
            container.addView(bottomLayout);
            
            return container;
            
        } catch (Exception e) {
            Log.e(TAG, "构建自渲染布局失败", e);
            // The caller gets the simpler fixed-text layout instead of a half-built tree from the
            // failed attempt.
            return createFallbackLayout(context);
        }
    }
    
    /**
     * 创建降级布局
     * @param context 上下文
     * @return 简单的降级视图
     */
    private static View createFallbackLayout(Context context) {
        try {
            // The fallback reads no ad material, so it depends only on the context and the same
            // dp2px conversion.
            LinearLayout fallbackLayout = new LinearLayout(context);
            fallbackLayout.setOrientation(LinearLayout.VERTICAL);
            fallbackLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 200)
            ));
            fallbackLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
            // Centre gravity stacks the two text lines in the middle of the fixed 200dp box.
            fallbackLayout.setGravity(android.view.Gravity.CENTER);
            fallbackLayout.setPadding(dp2px(context, 16), dp2px(context, 16), dp2px(context, 16), dp2px(context, 16));
            
            TextView title = new TextView(context);
            title.setText("原生广告");
            title.setTextSize(16);
            title.setTextColor(Color.parseColor("#333333"));
            title.setGravity(android.view.Gravity.CENTER);
            fallbackLayout.addView(title);
            
            TextView desc = new TextView(context);
            desc.setText("精彩内容等您发现");
            desc.setTextSize(14);
            desc.setTextColor(Color.parseColor("#666666"));
            desc.setGravity(android.view.Gravity.CENTER);
            desc.setPadding(0, dp2px(context, 8), 0, 0);
            fallbackLayout.addView(desc);
            
            return fallbackLayout;
        } catch (Exception e) {
            Log.e(TAG, "创建降级布局失败", e);
            // A null return reaches updateAdViewContent, which then hides the host view.
            return null;
        }
    }
    
    /**
     * 更新广告视图内容
     * @param nativeAdView 广告视图
     * @param nativeMaterial 广告素材
     */
    public static void updateAdViewContent(ATNativeView nativeAdView, ATNativeMaterial nativeMaterial) {
        try {
            // Without this guard, removeAllViews would throw on a null host.
            if (nativeAdView == null) {
                Log.w(TAG, "原生广告视图为null");
                return;
            }
            
            // 清空现有内容
            nativeAdView.removeAllViews();
            
            // 构建自渲染布局
            View adView = buildSelfRenderLayout(nativeAdView.getContext(), nativeMaterial);
            // adView is null only when both the full layout and the fallback failed to build.
            if (adView != null) {
                nativeAdView.addView(adView);
                // The host is set visible again here because an earlier failed update may have
                // left it GONE.
                nativeAdView.setVisibility(View.VISIBLE);
                Log.d(TAG, "自渲染广告内容更新完成");
            } else {
                Log.e(TAG, "构建广告布局失败");
                // The host is hidden so that an empty box is not left on the screen.
                nativeAdView.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "更新广告视图内容失败", e);
            nativeAdView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置点击处理
     * @param view 广告视图
     * @param nativeMaterial 广告素材
     */
    public static void setupClickHandling(View view, ATNativeMaterial nativeMaterial) {
        try {
            // No listener is attached if either argument is null, even though the listener itself
            // never reads the material.
            if (view == null || nativeMaterial == null) {
                return;
            }
            
            // 设置简单的点击处理
            view.setOnClickListener(v -> {
                Log.d(TAG, "自渲染广告被点击");
                try {
                    Log.d(TAG, "广告点击事件已触发");
                    // Each click goes to the same fixed page, whatever ad is shown.
                    openDefaultAdLink(v.getContext());
                } catch (Exception e) {
                    Log.e(TAG, "处理广告点击失败", e);
                    // 尝试打开默认链接
                    openDefaultAdLink(v.getContext());
                }
            });
            
        } catch (Exception e) {
            Log.e(TAG, "设置点击处理失败", e);
        }
    }
    
    /**
     * 打开默认广告链接
     * @param context 上下文
     */
    private static void openDefaultAdLink(Context context) {
        try {
            // 打开默认网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"));
            // resolveActivity returns null when no installed app can handle the intent, and in
            // that case nothing is started.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Errors here are only logged and never passed on, so a click that fails to open the
            // page leaves the UI as it was.
            Log.e(TAG, "打开默认链接失败", e);
        }
    }
    
    /**
     * dp转px
     * @param context 上下文
     * @param dp dp值
     * @return px值
     */
    private static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off the
        // fraction; 4dp at density 2.625 gives 10.5 + 0.5 = 11px, where a plain cast would give
        // 10.
        return (int) (dp * density + 0.5f);
    }
}
