/*
 * Runs a keyword search through Crawler.searchBxsw7 and returns its book list unchanged.
 */
package com.priratra.xiniubox

private suspend fun searchBxsw7Job(keyword: String): List<Book> =
    Crawler.searchBxsw7(keyword)
