/*
 * Keeps books whose title or author matches any keyword token and removes duplicate URLs. For
 * suspicious covers among the first ten matches, it fetches a replacement from the detail page in
 * parallel, editing those books in place before returning.
 */
package com.priratra.xiniubox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.filterValidBooksAndFillCover(keyword: String, books: List<Book>): List<Book> {
    if (keyword.isBlank()) return books
    // Splitting " a  b" gives ["", "a", "b"], and the blank filter drops the empty token that
    // leading whitespace produces.
    val tokens = keyword.split(Regex("\\s+")).filter { it.isNotBlank() }
    val filtered = books.filter { book ->
        tokens.any { token ->
            book.title.contains(token, ignoreCase = true) ||
            book.author.contains(token, ignoreCase = true) ||
            (book.title.length >= 2 && token.contains(book.title, ignoreCase = true))
        }
    }.distinctBy { it.url }

    // Only the first ten results get a missing or placeholder cover replaced from their detail page
    filtered.take(10).map { book ->
        async(Dispatchers.IO) {
            val bad = book.coverUrl.lowercase()
            val isBad =
                bad.isBlank() ||
                bad.contains("nocover") ||
                bad.contains("default") ||
                bad.contains("noimg") ||
                bad.endsWith(".gif")
            if (isBad) {
                try {
                    val cover = Crawler.fetchCoverFromDetail(book.url)
                    // Fetch failures are swallowed, leaving the original cover, and awaitAll makes
                    // the return wait for every fetch.
                    if (cover.isNotBlank()) book.coverUrl = cover
                } catch (e: Exception) {
                }
            }
        }
    }.awaitAll()
    return filtered
}
