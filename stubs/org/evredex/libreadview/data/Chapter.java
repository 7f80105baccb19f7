// Stand-in for org.evredex.libreadview.data.Chapter (libreadview, a paged text reader library not on
// Maven Central): a chapter's title, its paragraphs once loaded, and a free tag `what` the loader
// uses to find the chapter again.
package org.evredex.libreadview.data;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends BookNode {
    public Object what;
    private final List<String> paragraphs = new ArrayList<>();

    public Chapter(String title) {
        super(title);
    }

    public void addParagraph(String paragraph) {
        paragraphs.add(paragraph);
    }

    public void clearParagraph() {
        paragraphs.clear();
    }

    public List<String> getParagraphs() {
        return paragraphs;
    }
}
