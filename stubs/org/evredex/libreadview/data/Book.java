// Stand-in for org.evredex.libreadview.data.Book (libreadview, a paged text reader library not on
// Maven Central): a book's title, id and table of contents.
package org.evredex.libreadview.data;

import java.util.ArrayList;
import java.util.List;

public class Book {
    public String title;
    public int id;
    private final List<BookNode> bookNodes = new ArrayList<>();

    public Book(String title) {
        this.title = title;
    }

    public void addBookNode(BookNode node) {
        bookNodes.add(node);
    }

    public List<BookNode> getBookNodes() {
        return bookNodes;
    }
}
