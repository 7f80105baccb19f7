/*
 * Shows the bookshelf in a RecyclerView: each row shows a book's title, author, reading progress
 * taken from the reading history, a finished tag and a cover. The adapter owns a mutable list of
 * books and a set of selected book URLs. `bind` reads `isEditMode` and that set to decide each
 * row's checkmark, mask and tap action. In edit mode a tap toggles the book in the set; otherwise
 * it logs a behavior event and opens the book, either through `ContentSDKIntegration` or
 * `ReadActivity`. A missing cover is fetched on a background coroutine, and the holder keeps the
 * job so it can be cancelled when the row is rebound or recycled.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.priratra.xiniubox.databinding.ItemBookshelfBinding
import com.priratra.xiniubox.utils.UserBehaviorTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list passed in is changed in place by `updateData` and `deleteSelected`, so any other holder
 * of the same list object sees those changes.
 */
class BookAdapter(
    private var books: MutableList<Book>,
    // SDK书籍打开成功回调
    private val onSdkBookOpened: (() -> Unit)? = null,
    // 编辑模式下点选书籍时通知外部（ViewModel 的选中集合）
    private val onBookSelectToggled: ((Book) -> Unit)? = null
) : RecyclerView.Adapter<BookAdapter.BookViewHolder>() {

    /**
     * Every row is redrawn because `bind` picks the checkmark, the mask and the click action from
     * this flag.
     */
    var isEditMode: Boolean = false
        set(value) { field = value; notifyDataSetChanged() }

    /**
     * Selection is keyed by URL, so books that share a URL are selected together. Taps in `bind`
     * add and remove entries directly and do not run this setter.
     */
    var selectedBooks: MutableSet<String> = mutableSetOf()
        set(value) {
            field = value
            // This reads the new set, because `field` is assigned first. The `isSelected` flags only
            // mirror the set, and `bind` reads the set itself.
            books.forEach { it.isSelected = selectedBooks.contains(it.url) }
            notifyDataSetChanged()
        }

    /**
     * The existing list object is refilled rather than replaced, which keeps the constructor's
     * list and this adapter pointing at the same contents.
     */
    fun updateData(newBooks: List<Book>) {
        books.clear()
        books.addAll(newBooks)
        // Books arriving here carry their own `isSelected` value, so it is reset from the current
        // set to keep the two in step.
        books.forEach { it.isSelected = selectedBooks.contains(it.url) }
        notifyDataSetChanged()
    }

    inner class BookViewHolder(val binding: ItemBookshelfBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the cover fetch started for the book this holder last showed. It is cancelled at
         * the start of `bind` and in `onViewRecycled`, so a late result for a previous book is not
         * applied.
         */
        var coverJob: Job? = null

        /**
         * For example, a book with source "SDK" always gets the fixed prompt. Any other book is
         * matched by URL against the full history list, which is loaded again on every bind.
         */
        private fun getCurrentChapterText(book: Book): String {
            // SDK来源书籍特殊处理
            if (book.source == "SDK") {
                return "点击继续阅读"
            }
            // 在阅读历史中查找该书的记录
            val history = com.priratra.xiniubox.HistoryManager.getHistoryList(binding.root.context)
                .find { it.book.url == book.url }
            return if (history != null) {
                "阅读至：${history.chapterName}"
            } else {
                "尚未开始阅读"
            }
        }

        fun bind(book: Book) {
            // Holders are reused, so any fetch still running for the previous book is stopped
            // before this row is filled.
            coverJob?.cancel()
            coverJob = null
            binding.tvTitle.text = book.title
            binding.tvAuthor.text = book.author
            binding.tvCurrentChapter.text = getCurrentChapterText(book)
            
            // 显示/隐藏"已完结"标签
            binding.tvTagFinished.visibility = if (book.isFinished) android.view.View.VISIBLE else android.view.View.GONE
            
            // The cover comes from the argument if it is not blank, and otherwise from the cache
            // entry for the book URL. For example, with `coverUrl` "" and a cached value, Glide
            // loads the cached value; if both are blank, the placeholder is shown and a fetch
            // starts.
            fun bindCover(coverUrl: String?) {
                val finalCover = if (!coverUrl.isNullOrBlank()) coverUrl else CoverCacheManager.get(binding.root.context, book.url)
                if (finalCover.isNotBlank()) {
                    Glide.with(binding.root.context)
                        .load(finalCover)
                        .placeholder(R.drawable.img_book_cover)
                        .into(binding.ivCover)
                } else {
                    binding.ivCover.setImageResource(R.drawable.img_book_cover)
                    // 异步补抓并缓存
                    coverJob = CoroutineScope(Dispatchers.IO).launch {
                        val fetched = CoverCacheManager.getOrFetch(binding.root.context, book.url)
                        if (fetched.isNotBlank()) {
                            // 更新内存与持久化
                            book.coverUrl = fetched
                            CoverCacheManager.put(binding.root.context, book.url, fetched)
                            withContext(Dispatchers.Main) {
                                // While the fetch ran, this holder may have been rebound or
                                // recycled. The image is applied only if the holder's current
                                // position still holds a book with the same URL. For example, if
                                // the holder now shows a different URL, the result is dropped,
                                // though it stays cached.
                                val pos = adapterPosition
                                if (pos != RecyclerView.NO_POSITION && books.getOrNull(pos)?.url == book.url) {
                                    Glide.with(binding.root.context)
                                        .load(fetched)
                                        .placeholder(R.drawable.img_book_cover)
                                        .into(binding.ivCover)
                                }
                            }
                        }
                    }
                }
            }
            bindCover(book.coverUrl)

            if (isEditMode) {
                binding.ivCheck.visibility = android.view.View.VISIBLE
                if (selectedBooks.contains(book.url)) {
                    binding.ivCheck.setImageResource(R.drawable.ic_check_selected)
                    binding.viewMask.visibility = android.view.View.VISIBLE
                } else {
                    binding.ivCheck.setImageResource(R.drawable.ic_check_unselected)
                    binding.viewMask.visibility = android.view.View.GONE
                }
                // In edit mode a tap toggles this book's URL in the set, tells the owner, and then redraws
                // this single row.
                binding.root.setOnClickListener {
                    // The redraw below picks up this change, because `bind` reads the set and not
                    // the `isSelected` flags.
                    if (selectedBooks.contains(book.url)) {
                        selectedBooks.remove(book.url)
                    } else {
                        selectedBooks.add(book.url)
                    }
                    onBookSelectToggled?.invoke(book)
                    notifyItemChanged(adapterPosition)
                }
            } else {
                binding.ivCheck.visibility = android.view.View.GONE
                binding.viewMask.visibility = android.view.View.GONE
                // 书架页面点击小说，上报行为
                binding.root.setOnClickListener {
                    // 上报“小说-进入操作”
                    val context = binding.root.context
                    // Every normal tap reports the entry event before the book is opened, whatever
                    // its source.
                    UserBehaviorTracker.getInstance().trackBehavior(
                        UserBehaviorTracker.TriggerPoint.NOVEL_BOOK_SHELF,
                        UserBehaviorTracker.BehaviorModule.BOOKSHELF,
                        UserBehaviorTracker.BehaviorType.USER_INTO,
                        book.url, // 用书籍URL做内容ID
                        UserBehaviorTracker.BehaviorTargetType.CONTENT,
                        book.title,
                        book.author,
                        null,
                        null,
                        "书架页面", // 自定义tab类型
                        null
                    )
                    if (book.source == "SDK") {
                        // SDK书籍在这里处理点击事件
                        val sdkBookId = book.url.removePrefix("sdk://")
                        ContentSDKIntegration.openNovelByStoryId(context, sdkBookId) {
                            // SDK打开成功后触发回调
                            onSdkBookOpened?.invoke()
                        }
                    } else {
                        // The whole `Book` travels to the reader as the "book_data" extra.
                        val intent = Intent(context, ReadActivity::class.java).apply {
                            putExtra("book_data", book)
                        }
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val binding = ItemBookshelfBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        holder.bind(books[position])
    }

    override fun getItemCount(): Int = books.size

    /**
     * Cancelling here stops a fetch that finishes after the row has gone off screen from writing
     * into a holder that is now free for reuse.
     */
    override fun onViewRecycled(holder: BookViewHolder) {
        super.onViewRecycled(holder)
        holder.coverJob?.cancel()
        holder.coverJob = null
    }

    /**
     * Only the adapter's list and selection change here; no call is made to persistent storage.
     */
    fun deleteSelected() {
        books.removeAll { selectedBooks.contains(it.url) }
        selectedBooks.clear()
        notifyDataSetChanged()
    }

    /**
     * Passing true adds the URL of every book now in the list; passing false empties the set.
     * Either way all rows are redrawn.
     */
    fun selectAll(select: Boolean) {
        if (select) selectedBooks.addAll(books.map { it.url }) else selectedBooks.clear()
        notifyDataSetChanged()
    }
}
