package com.priratra.xiniubox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Thin wrapper so the horizontal section can be used as a lazy list item.
 */
@Composable
fun LazyItemScope.FeaturedSectionItem(
    currentFeatured: List<com.bytedance.sdk.nov.api.model.NovStory>
) {
    FeaturedHorizontalSectionUI(currentFeatured)
}
