// Stand-in for org.evredex.libreadview.load.BookLoader (libreadview, a paged text reader library not
// on Maven Central): the read view asks it for the table of contents once, then for each chapter's
// paragraphs when that chapter is shown. Both calls are made off the main thread.
package org.evredex.libreadview.load;

import org.evredex.libreadview.data.Book;
import org.evredex.libreadview.data.Chapter;

public interface BookLoader {
    Book initToc();

    Chapter loadChap(Chapter chapter);
}
