// Stand-in for com.bytedance.sdk.nov.api.model.NovLog of the Pangle novel SDK: one event, with its story.
package com.bytedance.sdk.nov.api.model;

public class NovLog {
    public final NovLogEvent event;
    public final NovStory story;

    public NovLog(NovLogEvent event, NovStory story) {
        this.event = event;
        this.story = story;
    }
}
