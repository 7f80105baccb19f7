/*
 * Keeps one in-memory list of dramas, loaded page by page from the DJX SDK and exposed as a
 * read-only StateFlow. fetchNextPage and refresh set isFetching before launching on the main
 * dispatcher, then call fetchDramas. Its callback merges each page through updateCache, moves the
 * page on and clears the flag. A page of fewer than 20 items ends paging until refresh.
 */
package com.priratra.xiniubox

import android.util.Log

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object DramaCacheManager {
    private const val TAG = "DramaCache"

    // 1. 内存缓存：存放所有已加载的短剧
    private val _cachedDramas = MutableStateFlow<List<DJXDrama>>(emptyList())
    /**
     * Collectors see a whole new list each time, since updateCache replaces the value rather than
     * changing it in place.
     */
    val cachedDramas: StateFlow<List<DJXDrama>> = _cachedDramas.asStateFlow()

    // 2. 状态控制
    private var currentPage = 1
    private var isFetching = false
    private var hasMoreData = true

    /**
     * 触发加载逻辑
     */
    fun fetchNextPage(scope: CoroutineScope) {
        // Checked and set before launching, so a second quick call cannot pass this check.
        if (isFetching || !hasMoreData) return
        isFetching = true

        scope.launch(Dispatchers.Main) {
            // SDK 未启动成功时不执行
            if (!DJXSdk.isStartSuccess()) {
                // isFetching is cleared here, so a later call can try again once the SDK has
                // started.
                isFetching = false
                return@launch
            }

            Log.d(TAG, "正在加载第 $currentPage 页数据...")
            fetchDramas(currentPage)
        }
    }

    /**
     * 强制刷新逻辑
     */
    fun refresh(scope: CoroutineScope) {
        // Unlike fetchNextPage, this ignores hasMoreData and does not check whether the SDK has
        // started.
        if (isFetching) return
        isFetching = true

        scope.launch(Dispatchers.Main) {
            currentPage = 1
            hasMoreData = true
            fetchDramas(1, isRefresh = true)
        }
    }

    private fun fetchDramas(page: Int, isRefresh: Boolean = false) {
        DJXSdk.service().requestAllDrama(
            page,
            20,
            false,
            object : IDJXService.IDJXCallback<List<DJXDrama>> {
                override fun onSuccess(dataList: List<DJXDrama>?, others: DJXOthers?) {
                    val newData = dataList?.filterNotNull() ?: emptyList()
                    // The cache is cleared only after a successful response, so a failed refresh
                    // leaves the old list in place.
                    if (isRefresh) _cachedDramas.value = emptyList()

                    if (newData.isNotEmpty()) {
                        updateCache(newData)
                        // The page advances only when items arrive.
                        currentPage++
                    }
                    // For example, 20 items keeps paging on and 7 items stops it. An empty page
                    // also stops it.
                    hasMoreData = newData.size >= 20
                    isFetching = false
                    Log.d(TAG, "加载成功，当前缓存数: ${_cachedDramas.value.size}")
                }

                override fun onError(error: DJXError) {
                    Log.e(TAG, "加载失败: ${error.msg}")
                    // currentPage and hasMoreData stay unchanged, so the next call asks for the
                    // same page again.
                    isFetching = false
                }
            }
        )
    }

    private fun updateCache(newDramas: List<DJXDrama>) {
        val currentList = _cachedDramas.value.toMutableList()
        newDramas.forEach { drama ->
            if (currentList.none { it.id == drama.id }) {
                currentList.add(drama)
            }
        }

        // 标签权重排序：levelLabel 为 1..3 的权重靠前
        val sortedList = currentList.sortedWith(
            compareBy<DJXDrama>({
                // levelLabel 在 1 到 3 之间，权重就是它本身；否则权重设为 99
                if (it.levelLabel in 1..3) it.levelLabel else 99
            }, {
                // 第一权重相同时，按创建时间倒序
                -it.createTime
            })
        )

        // For example, levelLabel 2 sorts before levelLabel 0 (weight 99). With equal weights, the
        // larger createTime comes first.
        _cachedDramas.value = sortedList
    }
}
