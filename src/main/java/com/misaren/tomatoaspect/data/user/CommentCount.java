/*
 * Read-only holder of a count and a list of Comment; neither field has a setter or constructor.
 */
package com.misaren.tomatoaspect.data.user;

import java.util.List;

public class CommentCount {

    private int count;
    private List<Comment> comments;

    public int getCount() {
        return count;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
