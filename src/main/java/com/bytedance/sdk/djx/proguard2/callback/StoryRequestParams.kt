package com.bytedance.sdk.djx.proguard2.callback

/**
 * HomePresenter names the request params at the package level; they are StoryRequestClient's.
 */
typealias StoryRequestParams = StoryRequestClient.StoryRequestParams
