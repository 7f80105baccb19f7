/*
 * Builds and fills views for native ads from the AnyThink mediation SDK; every method is static,
 * and the only shared state is the log tag. loadNativeAd starts a request and hands back the
 * ATNative that owns it. createStandardNativeAdView makes the fixed-height host view, and
 * showNativeAdContent clears that host and puts in a layout built here in code by
 * buildCompleteNativeAdLayout. That layout falls back to createSimpleAdPlaceholder when building
 * it fails. Most methods catch exceptions and log them, returning null or nothing instead of
 * throwing, so callers must check the results.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;

/**
 * 聚合原生广告工具类
 */
public class MediationNativeAdUtil {
    /**
     * Single log tag shared by every log call in this class, so filtering logcat on it shows all
     * of this class's output.
     */
    private static final String TAG = "MediationNativeAdUtil";
    
    
    /**
     * 创建标准原生广告视图
     */
    public static ATNativeView createStandardNativeAdView(Context context) {
        // Width follows the parent and height is fixed at 300 dp, which is 600 px at density 2.0.
        // Any exception gives null, so check the result before using it; showNativeAdContent
        // returns early on a null view.
        try {
            ATNativeView nativeView = new ATNativeView(context);
            nativeView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2px(context, 300)));
            return nativeView;
        } catch (Exception e) {
            Log.e(TAG, "\u521b\u5efa\u6807\u51c6\u539f\u751f\u5e7f\u544a\u89c6\u56fe\u5931\u8d25", e);
            return null;
        }
    }
    
    /**
     * 构建完整的原生广告布局
     * 内容为固定的示例文字，adContent 参数未使用
     */
    public static View buildCompleteNativeAdLayout(Context context, String adContent) {
        // The tree is a vertical container holding three rows: a small label, a horizontal content
        // row, and a footer. The content row holds a 100 dp square image and a weighted text
        // column with a title, a description and a 36 dp button. The footer holds a weighted
        // advertiser text and a close glyph.
        try {
            // 创建主容器
            LinearLayout mainContainer = new LinearLayout(context);
            mainContainer.setOrientation(LinearLayout.VERTICAL);
            mainContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Colours are ARGB ints with a full 0xFF alpha, so each background and text colour is
            // opaque.
            mainContainer.setBackgroundColor(0xFFF5F5F5);
            
            // 创建广告标识
            TextView adLabel = new TextView(context);
            adLabel.setText("\u5e7f\u544a");
            adLabel.setTextSize(12);
            adLabel.setTextColor(0xFF999999);
            adLabel.setBackgroundColor(0xFFE0E0E0);
            adLabel.setPadding(dp2px(context, 6), dp2px(context, 2), 
                             dp2px(context, 6), dp2px(context, 2));
            
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8 dp bottom margin is the only gap between the label and the content row below
            // it.
            labelParams.setMargins(0, 0, 0, dp2px(context, 8));
            mainContainer.addView(adLabel, labelParams);
            
            // 创建内容区域
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setPadding(dp2px(context, 12), dp2px(context, 8), 
                                   dp2px(context, 12), dp2px(context, 8));
            
            // 创建图片区域
            ImageView adImage = new ImageView(context);
            adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adImage.setBackgroundColor(0xFFEEEEEE);
            
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    dp2px(context, 100),
                    dp2px(context, 100));
            // The 12 dp right margin separates the image from the text column; the image's width
            // is fixed, so long text cannot squeeze it.
            imageParams.setMargins(0, 0, dp2px(context, 12), 0);
            contentLayout.addView(adImage, imageParams);
            
            // 创建文字内容区域
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 gives the column all the width left after the image and its
            // margin. On a 360 dp wide row with 12 dp padding on each side, that is 360 - 24 - 100
            // - 12 = 224 dp.
            textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f));
            
            // 广告标题
            TextView adTitle = new TextView(context);
            adTitle.setText("\u7cbe\u5f69\u5185\u5bb9\u63a8\u8350");
            adTitle.setTextSize(16);
            adTitle.setTextColor(0xFF333333);
            // Two lines at most, ending in an ellipsis, which keeps the title from pushing the
            // button down on long text.
            adTitle.setMaxLines(2);
            adTitle.setEllipsize(TextUtils.TruncateAt.END);
            
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, 0, 0, dp2px(context, 4));
            textLayout.addView(adTitle, titleParams);
            
            // 广告描述
            TextView adDesc = new TextView(context);
            adDesc.setText("\u53d1\u73b0\u66f4\u591a\u4f18\u8d28\u5185\u5bb9\uff0c\u7acb\u5373\u67e5\u770b\u7cbe\u5f69\u63a8\u8350");
            adDesc.setTextSize(14);
            adDesc.setTextColor(0xFF666666);
            adDesc.setMaxLines(3);
            adDesc.setEllipsize(TextUtils.TruncateAt.END);
            
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            descParams.setMargins(0, 0, 0, dp2px(context, 8));
            textLayout.addView(adDesc, descParams);
            
            // CTA按钮
            Button ctaButton = new Button(context);
            ctaButton.setText("\u7acb\u5373\u67e5\u770b");
            ctaButton.setTextSize(14);
            ctaButton.setTextColor(0xFFFFFFFF);
            ctaButton.setBackgroundColor(0xFF2196F3);
            
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2px(context, 36));
            textLayout.addView(ctaButton, buttonParams);
            
            // No params are passed here, so the column keeps the weighted params set on it above;
            // replacing them would drop the weight.
            contentLayout.addView(textLayout);
            // Added without params, so the vertical LinearLayout gives the row default params:
            // match_parent width and wrap_content height.
            mainContainer.addView(contentLayout);
            
            // 创建底部信息栏
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.HORIZONTAL);
            infoLayout.setPadding(dp2px(context, 12), dp2px(context, 8), 
                                dp2px(context, 12), dp2px(context, 12));
            
            // 广告商名称
            TextView advertiser = new TextView(context);
            advertiser.setText("\u5e7f\u544a\u5546\u540d\u79f0");
            advertiser.setTextSize(12);
            advertiser.setTextColor(0xFF999999);
            
            LinearLayout.LayoutParams advParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            infoLayout.addView(advertiser, advParams);
            
            // 关闭按钮
            TextView closeButton = new TextView(context);
            closeButton.setText("\u2715");
            closeButton.setTextSize(16);
            closeButton.setTextColor(0xFF999999);
            closeButton.setPadding(dp2px(context, 8), dp2px(context, 4), 
                                 dp2px(context, 8), dp2px(context, 4));
            
            infoLayout.addView(closeButton);
            mainContainer.addView(infoLayout);
            
            return mainContainer;
        } catch (Exception e) {
            Log.e(TAG, "\u6784\u5efa\u5b8c\u6574\u539f\u751f\u5e7f\u544a\u5e03\u5c40\u5931\u8d25", e);
            // The fallback runs outside any try, so an exception while building the placeholder
            // reaches the caller.
            return createSimpleAdPlaceholder(context);
        }
    }
    
    /**
     * 创建简单的广告占位视图
     */
    public static View createSimpleAdPlaceholder(Context context) {
        // Same light grey background as the full layout, 200 dp tall, with centred text, so it
        // fills a similar space when the full layout fails.
        TextView placeholder = new TextView(context);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 200)));
        placeholder.setText("\u539f\u751f\u5e7f\u544a");
        placeholder.setTextSize(16);
        placeholder.setTextColor(0xFF999999);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFFF5F5F5);
        return placeholder;
    }
    
    /**
     * 加载原生广告
     */
    public static ATNative loadNativeAd(Context context, String placementId, 
                                     ATNativeNetworkListener listener) {
        try {
            // A new ATNative is created per call and handed back, so the caller keeps the request
            // and takes the loaded ad from it once the listener reports success.
            ATNative nativeAd = new ATNative(context, placementId, listener);
            
            // On an exception in the constructor or here, the method logs it and returns null
            // instead of an ATNative.
            nativeAd.makeAdRequest();
            // Logs the placement id so each request can be matched in logcat to the listener
            // callbacks that follow.
            Log.d(TAG, "\u5f00\u59cb\u52a0\u8f7d\u539f\u751f\u5e7f\u544a: " + placementId);
            return nativeAd;
        } catch (Exception e) {
            Log.e(TAG, "\u52a0\u8f7d\u539f\u751f\u5e7f\u544a\u5931\u8d25", e);
            if (listener != null) {
                Log.e(TAG, "\u52a0\u8f7d\u539f\u751f\u5e7f\u544a\u5931\u8d25: " + e.getMessage());
            }
            return null;
        }
    }
    
    /**
     * 展示原生广告内容
     */
    public static void showNativeAdContent(ATNativeView nativeView, ATNativeMaterial material) {
        try {
            // Returning early leaves the view's current children and visibility as they are.
            if (nativeView == null || material == null) {
                Log.w(TAG, "\u539f\u751f\u5e7f\u544a\u89c6\u56fe\u6216\u7d20\u6750\u4e3a\u7a7a");
                return;
            }
            
            // 清除已有内容
            nativeView.removeAllViews();
            
            // 创建容器
            FrameLayout container = new FrameLayout(nativeView.getContext());
            // The wrap_content height lets the container shrink to the layout, inside the host's
            // fixed 300 dp height.
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // 构建完整的原生广告布局
            View adLayout = MediationNativeAdUtil.buildCompleteNativeAdLayout(nativeView.getContext(), "");
            container.addView(adLayout);
            
            // 添加点击事件，仅记录日志
            adLayout.setOnClickListener(v -> {
                Log.d(TAG, "\u539f\u751f\u5e7f\u544a\u88ab\u70b9\u51fb");
                if (material != null) {
                    Log.d(TAG, "\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6\u5df2\u89e6\u53d1");
                }
            });
            
            // 添加到视图
            nativeView.addView(container);
            
            // 显示广告视图
            nativeView.setVisibility(View.VISIBLE);
            
            // If an exception comes after removeAllViews, the catch below leaves the host empty
            // and this line is not reached.
            Log.d(TAG, "\u539f\u751f\u5e7f\u544a\u5185\u5bb9\u5c55\u793a\u5b8c\u6210");
        } catch (Exception e) {
            Log.e(TAG, "\u5c55\u793a\u539f\u751f\u5e7f\u544a\u5185\u5bb9\u5931\u8d25", e);
        }
    }
    
    /**
     * 设置不喜欢监听器（仅记录日志，监听器未绑定到视图）
     */
    public static void setDislikeListener(ATNativeView nativeView, ATNativeDislikeListener listener) {
        try {
            // With a null view or a null listener, nothing is logged at all.
            if (nativeView != null && listener != null) {
                Log.d(TAG, "\u4e0d\u559c\u6b22\u76d1\u542c\u5668\u5df2\u8bbe\u7f6e");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u8bbe\u7f6e\u4e0d\u559c\u6b22\u76d1\u542c\u5668\u5931\u8d25", e);
        }
    }
    
    /**
     * 设置事件监听器（仅记录日志，监听器未绑定到视图）
     */
    public static void setEventListener(ATNativeView nativeView, ATNativeEventListener listener) {
        try {
            // With a null view or a null listener, nothing is logged at all.
            if (nativeView != null && listener != null) {
                Log.d(TAG, "\u4e8b\u4ef6\u76d1\u542c\u5668\u5df2\u8bbe\u7f6e");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u8bbe\u7f6e\u4e8b\u4ef6\u76d1\u542c\u5668\u5931\u8d25", e);
        }
    }
    
    
    /**
     * dp转px的工具方法
     */
    private static int dp2px(Context context, float dp) {
        // Converts dp to px using the screen density and rounds half up for positive values. At
        // density 2.625, 6 dp gives 15.75 + 0.5 = 16.25, which becomes 16 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Returns a new, empty ATNativePrepareInfo on each call; nothing in this class fills it with
     * views.
     */
    public static ATNativePrepareInfo getPrepareInfo() { 
        return new ATNativePrepareInfo();
    }
    
    /**
     * Same as getPrepareInfo but for the extended info type: a new, unfilled object on each call.
     */
    public static ATNativePrepareExInfo getPrepareExInfo() { 
        return new ATNativePrepareExInfo();
    }
}
