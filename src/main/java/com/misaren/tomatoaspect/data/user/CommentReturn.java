/*
 * Holds a smaller set of the fields that Comment carries: the writer's id and nickname, the
 * content, the creation time, the like count, the comment id and the post id. Unlike Comment it
 * has no reply, avatar or item-type data and no Parcelable support, only plain getters and
 * setters.
 */
package com.misaren.tomatoaspect.data.user;

public class CommentReturn {

    private int from_uid;
    private int likes;
    private int id;
    private String from_user_nickname;
    private String content;
    /**
     * The creation time is kept as the raw string; parsing and formatting happen elsewhere.
     */
    private String create_time;
    private int post_id;

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public int getLikes() {
        return likes;
    }

    public int getId() {
        return id;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getPost_id() {
        return post_id;
    }
}
