package com.priratra.xiniubox

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.priratra.xiniubox.databinding.ItemSearchBookBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Does nothing when getOrFetch returns an empty string, leaving the existing cover untouched.
 */
private fun cacheBookCover(binding: ItemSearchBookBinding, book: Book) {
    val coverCacheManager = CoverCacheManager
    val context = binding.root.context

    val localCover = coverCacheManager.getOrFetch(context, book.url)
    if (localCover.isNotEmpty()) {
        book.coverUrl = localCover
        // The cover returned by getOrFetch is written back under book.url right after being read.
        coverCacheManager.put(context, book.url, localCover)

        // Glide loading into ivCover must run on the main thread, hence the Main dispatcher scope.
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(binding.root.context)
                .load(localCover)
                .placeholder(R.drawable.img_book_cover)
                .error(R.drawable.img_book_cover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.ivCover)
        }
    }
}
