/*
 * Holds one post record that carries a Gson SerializedName mapping and travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in
 * the same fixed order, and CREATOR hands each Parcel to that constructor, so the three must
 * always change together. The isLastTime flag is set only by its own constructor or setter, yet it
 * is still parcelled along with the rest.
 */
package com.misaren.tomatoaspect.data.wordpress;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostsBean implements Parcelable {

    private String media_name;

    /**
     * Written last in the parcel, after type_id, and read last by the Parcel constructor, so both
     * ends must stay in step when fields are added.
     */
    private boolean isLastTime;

    private String video_duration;
    /**
     * "abstract" is a Java keyword, so the field is named abstractX and the annotation maps the
     * JSON key "abstract" onto it.
     */
    @SerializedName("abstract")
    private String abstractX;
    private int views;
    private int category_id;
    private String media_desc;
    private String title;
    private int id;
    private String keywords;
    private String video_path;
    private int media_id;
    private boolean has_video;
    private String create_time;
    private String media_avatar;
    private String content;
    private String url;
    private int timeline;
    private int comment_count;
    private List<String> images;
    private int type_id;

    public PostsBean() {
    }

    /**
     * Builds an otherwise empty post that carries only the isLastTime flag; every other field
     * keeps its default of null, 0 or false.
     */
    public PostsBean(boolean isLastTime) {
        this.isLastTime = isLastTime;
    }

    public boolean isHas_video() {
        return has_video;
    }

    public boolean isLastTime() {
        return isLastTime;
    }

    public void setLastTime(boolean lastTime) {
        isLastTime = lastTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setMedia_desc(String media_desc) {
        this.media_desc = media_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setMedia_avatar(String media_avatar) {
        this.media_avatar = media_avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getMedia_name() {
        return media_name;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public int getViews() {
        return views;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getMedia_desc() {
        return media_desc;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getVideo_path() {
        return video_path;
    }

    public int getMedia_id() {
        return media_id;
    }

    public boolean getHas_video() {
        return has_video;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMedia_avatar() {
        return media_avatar;
    }

    public String getContent() {
        return content;
    }

    public int getTimeline() {
        return timeline;
    }

    public int getComment_count() {
        return comment_count;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Returns 0 because no field written here is a file descriptor, so the parcel needs no special
     * content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is a contract: each write here is matched by a read at the same position in
        // PostsBean(Parcel), and Parcel stores no field names. Inserting or reordering on one side
        // shifts every later field; for example, swapping views and category_id here would load
        // each value into the other field.
        dest.writeString(this.media_name);
        dest.writeString(this.video_duration);
        dest.writeString(this.abstractX);
        dest.writeInt(this.views);
        dest.writeInt(this.category_id);
        dest.writeString(this.media_desc);
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.keywords);
        dest.writeString(this.video_path);
        dest.writeInt(this.media_id);
        // The boolean is encoded as a single byte, 1 for true and 0 for false, and the reader
        // decodes it with a != 0 test.
        dest.writeByte(this.has_video ? (byte) 1 : (byte) 0);
        dest.writeString(this.create_time);
        dest.writeString(this.media_avatar);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeInt(this.timeline);
        dest.writeInt(this.comment_count);
        // Pairs with createStringArrayList in the reader, which rebuilds the list as a new
        // ArrayList instead of reusing this instance.
        dest.writeStringList(this.images);
        dest.writeInt(this.type_id);
        dest.writeByte(this.isLastTime ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a post from a parcel produced by writeToParcel, reading each value in exactly the
     * order it was written.
     */
    protected PostsBean(Parcel in) {
        this.media_name = in.readString();
        this.video_duration = in.readString();
        this.abstractX = in.readString();
        this.views = in.readInt();
        this.category_id = in.readInt();
        this.media_desc = in.readString();
        this.title = in.readString();
        this.id = in.readInt();
        this.keywords = in.readString();
        this.video_path = in.readString();
        this.media_id = in.readInt();
        // Any nonzero byte counts as true, which matches the 1 or 0 written on the other side.
        this.has_video = in.readByte() != 0;
        this.create_time = in.readString();
        this.media_avatar = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.timeline = in.readInt();
        this.comment_count = in.readInt();
        this.images = in.createStringArrayList();
        this.type_id = in.readInt();
        this.isLastTime = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the platform can recreate single PostsBean instances and typed
     * arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<PostsBean> CREATOR = new Parcelable.Creator<PostsBean>() {
        @Override
        public PostsBean createFromParcel(Parcel source) {
            return new PostsBean(source);
        }

        @Override
        public PostsBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new PostsBean[size];
        }
    };
}
