// Stand-in for org.evredex.libreadview.data.BookNode (libreadview, a paged text reader library not on
// Maven Central): a node of a book's table of contents.
package org.evredex.libreadview.data;

public abstract class BookNode {
    public String title;

    protected BookNode(String title) {
        this.title = title;
    }
}
