/*
 * Runs a keyword search through Crawler.searchDingdian and returns its book list unchanged.
 */
package com.priratra.xiniubox

private suspend fun searchDingdianJob(keyword: String): List<Book> =
    Crawler.searchDingdian(keyword)
