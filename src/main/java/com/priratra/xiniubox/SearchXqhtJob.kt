/*
 * Runs a keyword search through Crawler.searchXqht and returns its book list unchanged.
 */
package com.priratra.xiniubox

private suspend fun searchXqhtJob(keyword: String): List<Book> =
    Crawler.searchXqht(keyword)
