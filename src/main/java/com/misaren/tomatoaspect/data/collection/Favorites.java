/*
 * Models one favourited post: the link record (its own id, the user, the post id and when it was
 * collected) plus a nested PostBean with the post's full content. The nested bean carries
 * media-account details, counters, a video flag, a path and duration, and an image list.
 * PostsRepository.getFavorites returns pages of these, fifteen per page, straight from the
 * unwrapped response. Field names follow the response keys as they stand, with snake_case kept.
 * Only the keyword-named field is mapped through an annotation.
 */
package com.misaren.tomatoaspect.data.collection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Favorites {

    /**
     * Id of the favourite record itself, separate from post_id and from post.getId().
     */
    private int id;
    private int user_id;
    /**
     * Post id kept on the record, so it can be read even when the nested post is absent.
     */
    private int post_id;
    /**
     * Nested copy of the post. It is null when the response leaves it out, so callers should check
     * it before reading from it.
     */
    private PostBean post;
    /**
     * Kept as the raw String from the response; no date parsing happens here.
     */
    private String collect_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setPost(PostBean post) {
        this.post = post;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public PostBean getPost() {
        return post;
    }

    public String getCollect_time() {
        return collect_time;
    }

    /**
     * Full content of a favourited post, nested so one list entry carries both the collection
     * record and what to show for it.
     */
    public static class PostBean {

        private int id;
        /**
         * The media_name, media_avatar and media_desc fields describe the account that published
         * the post, and media_id links to it.
         */
        private String media_name;
        private String media_avatar;
        private String url;
        private String content;
        private String media_desc;
        private int category_id;
        private String video_path;
        /**
         * views and comment_count are plain ints that default to 0 when the keys are missing.
         */
        private int views;
        private int comment_count;
        /**
         * Read back through getHas_video, not isHas_video, so the property name keeps the
         * snake_case key.
         */
        private boolean has_video;
        private String title;
        private String keywords;
        private String create_time;
        private int media_id;
        /**
         * "abstract" is a Java keyword and cannot be a field name, so the field is abstractX and
         * Gson maps the JSON key onto it through this annotation.
         */
        @SerializedName("abstract")
        private String abstractX;
        /**
         * Numeric ordering value, separate from the String create_time.
         */
        private int timeline;
        /**
         * Kept as a String, so any formatting from the response passes through unchanged.
         */
        private String video_duration;
        /**
         * Image URLs for the post. This is null, not empty, when the response has no images key.
         */
        private List<String> images;

        public void setId(int id) {
            this.id = id;
        }

        public void setMedia_name(String media_name) {
            this.media_name = media_name;
        }

        public void setMedia_avatar(String media_avatar) {
            this.media_avatar = media_avatar;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMedia_desc(String media_desc) {
            this.media_desc = media_desc;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public void setVideo_path(String video_path) {
            this.video_path = video_path;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public void setHas_video(boolean has_video) {
            this.has_video = has_video;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public void setAbstractX(String abstractX) {
            this.abstractX = abstractX;
        }

        public void setTimeline(int timeline) {
            this.timeline = timeline;
        }

        public void setVideo_duration(String video_duration) {
            this.video_duration = video_duration;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public int getId() {
            return id;
        }

        public String getMedia_name() {
            return media_name;
        }

        public String getMedia_avatar() {
            return media_avatar;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getMedia_desc() {
            return media_desc;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getVideo_path() {
            return video_path;
        }

        public int getViews() {
            return views;
        }

        public int getComment_count() {
            return comment_count;
        }

        public boolean getHas_video() {
            return has_video;
        }

        public String getTitle() {
            return title;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getMedia_id() {
            return media_id;
        }

        public String getAbstractX() {
            return abstractX;
        }

        public int getTimeline() {
            return timeline;
        }

        public String getVideo_duration() {
            return video_duration;
        }

        public List<String> getImages() {
            return images;
        }
    }
}
