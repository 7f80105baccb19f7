/*
 * Loads remote images into ImageViews with Glide and caches the decoded resource on disk. Each
 * request is logged with its outcome. Two seconds after a successful load, it also logs whether
 * the view still holds that drawable. loadBackgroundImage is a thin layer over loadImage: it falls
 * back to the bundled local_bg drawable for a missing URL and passes that same drawable as both
 * placeholder and error image.
 */
package com.priratra.xiniubox.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.priratra.xiniubox.R
import kotlin.jvm.JvmStatic

/**
 * 图片加载工具类
 * 基于Glide加载图片
 */
object ImageLoaderUtils {

    /**
     * 加载图片到ImageView
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param imageView 目标ImageView
     * @param placeholderResId 占位图资源ID
     * @param errorResId 错误图资源ID
     */
    @JvmStatic
    fun loadImage(
        context: Context,
        imageUrl: String?,
        imageView: ImageView,
        placeholderResId: Int? = null,
        errorResId: Int? = null
    ) {
        // The ImageView's hashCode is logged so requests for different views can be told apart in
        // the log.
        Log.d("ImageLoaderUtils", "loadImage调用 - URL: $imageUrl, ImageView: ${imageView.hashCode()}")
        
        // A null or empty URL never reaches Glide. The view gets the placeholder if one was given
        // and is otherwise left as it was.
        if (imageUrl.isNullOrEmpty()) {
            if (placeholderResId != null) {
                Log.d("ImageLoaderUtils", "URL为空，设置占位图")
                imageView.setImageResource(placeholderResId)
            }
            return
        }
        
        // DiskCacheStrategy.RESOURCE is set twice, directly and through RequestOptions, with the
        // same value; it keeps the decoded, transformed image on disk rather than the source data.
        val requestBuilder = Glide.with(context)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e("ImageLoaderUtils", "图片加载失败: $imageUrl", e)
                    // Returning false lets Glide go on with its normal failure handling, so the
                    // error drawable, when one is set, is still shown.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.d("ImageLoaderUtils", "图片加载成功: $imageUrl")
                    Log.d("ImageLoaderUtils", "资源类型: ${resource.javaClass.simpleName}")
                    Log.d("ImageLoaderUtils", "资源是否有效: ${resource.isVisible}")
                    Log.d("ImageLoaderUtils", "资源透明度: ${resource.alpha}")
                    
                    // 2秒后检查drawable是否已应用到ImageView
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The check is posted to the main looper two seconds later and only logs.
                        // Comparing with == shows whether a later request or other code has
                        // replaced the drawable since then.
                        try {
                            val currentDrawable = imageView.drawable
                            Log.d("ImageLoaderUtils", "2秒后检查 - 当前drawable: $currentDrawable")
                            Log.d("ImageLoaderUtils", "2秒后检查 - 是否匹配: ${currentDrawable == resource}")
                        } catch (e: Exception) {
                            Log.e("ImageLoaderUtils", "延迟检查异常", e)
                        }
                    }, 2000)
                    
                    // Returning false lets Glide put the drawable into the ImageView itself.
                    return false
                }
            })
        
        // The placeholder and error images are only configured when an id is passed, after the
        // listener and before into(), which starts the request.
        if (placeholderResId != null) {
            Log.d("ImageLoaderUtils", "设置占位图")
            requestBuilder.placeholder(placeholderResId)
        }
        
        if (errorResId != null) {
            Log.d("ImageLoaderUtils", "设置错误图")
            requestBuilder.error(errorResId)
        }
        
        // into() binds the request to this ImageView, and Glide cancels any earlier request on the
        // same view, so a reused view ends up showing only the latest URL.
        requestBuilder.into(imageView)
        Log.d("ImageLoaderUtils", "Glide请求已提交")
    }
    
    /**
     * 加载背景图片
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param imageView 目标ImageView
     */
    @JvmStatic
    fun loadBackgroundImage(
        context: Context,
        imageUrl: String?,
        imageView: ImageView
    ) {
        Log.d("ImageLoaderUtils", "loadBackgroundImage调用 - URL: $imageUrl")
        
        // A missing URL skips Glide entirely and shows local_bg straight away.
        if (imageUrl.isNullOrEmpty()) {
            Log.w("ImageLoaderUtils", "图片URL为空，使用本地背景图片")
            // 使用本地背景图片作为后备
            imageView.setImageResource(R.drawable.local_bg)
            return
        }
        
        // From here the URL is known to be non-empty, so loadImage's own empty check never
        // applies; local_bg shows while loading and again if the load fails.
        Log.d("ImageLoaderUtils", "开始加载背景图片: $imageUrl")
        
        // 使用Glide加载图片，失败时显示本地图片
        loadImage(context, imageUrl, imageView, 
            placeholderResId = R.drawable.local_bg,  // 默认使用本地背景作为占位图
            errorResId = R.drawable.local_bg         // 错误时也显示本地背景
        )
    }
}
