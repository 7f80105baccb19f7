/*
 * Runs a keyword search through Crawler.searchBase, passing a fixed search URL and two constant
 * strings.
 */
package com.priratra.xiniubox

private suspend fun searchMiaobiJob(keyword: String): List<Book> =
    Crawler.searchBase(
        "https://www.miaobikuxs.com/so/",
        "369koolearn",
        keyword,
        "\u5999\u7b14\u5e93"
    )
