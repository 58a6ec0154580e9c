package com.misaren.tomatoaspect.event;

import com.misaren.tomatoaspect.data.user.Comment;

/**
 * Carries a comment that was posted or changed.
 */
public class UpdateCommentEvent {

    private Comment comment;

    public UpdateCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
