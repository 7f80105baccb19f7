/*
 * Runs a keyword search through Crawler.search3yt and returns its book list unchanged.
 */
package com.priratra.xiniubox

private suspend fun search3ytJob(keyword: String): List<Book> =
    Crawler.search3yt(keyword)
