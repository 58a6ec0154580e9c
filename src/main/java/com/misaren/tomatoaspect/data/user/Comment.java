/*
 * Holds one comment or reply and lets it show in a multi-type adapter list and travel between
 * Android components as a Parcelable. The from_ fields describe the writer and the to_ fields the
 * user replied to. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. itemType is outside that order, so a Comment rebuilt from a parcel has itemType 0.
 */
package com.misaren.tomatoaspect.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Implementing MultiItemEntity lets a multi-type adapter choose a row layout from getItemType.
 */
public class Comment implements Parcelable, MultiItemEntity {

    /**
     * These are meant as values for setItemType; nothing in this class assigns them, so itemType
     * stays 0 until a caller sets it.
     */
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_MY_CHANNEL = 3;
    private int from_uid;
    private int likes;
    private int id;
    private String from_user_nickname;
    private String content;
    private String create_time;
    private String from_user_avatar;
    private int post_id;
    private int reply_count;

    /**
     * Must be called again after unparceling, because the item type is not written to the parcel.
     */
    public void setItemType(int itemType){
        this.itemType = itemType;
    }

    public boolean isThumbs_up() {
        return thumbs_up;
    }

    public void setThumbs_up(boolean thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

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

    /**
     * Fields declared here are still part of the parcel; their position in the source does not
     * matter, only their order in writeToParcel.
     */
    private boolean thumbs_up;
    private int comment_id;
    private String to_user_avatar;
    private String to_user_nickname;
    private int reply_type;
    private int reply_id;
    private int to_uid;

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setTo_user_avatar(String to_user_avatar) {
        this.to_user_avatar = to_user_avatar;
    }

    public void setTo_user_nickname(String to_user_nickname) {
        this.to_user_nickname = to_user_nickname;
    }

    public void setReply_type(int reply_type) {
        this.reply_type = reply_type;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public int getComment_id() {
        return comment_id;
    }

    public String getTo_user_avatar() {
        return to_user_avatar;
    }

    public String getTo_user_nickname() {
        return to_user_nickname;
    }

    public int getReply_type() {
        return reply_type;
    }

    public int getReply_id() {
        return reply_id;
    }

    public int getTo_uid() {
        return to_uid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout; adding, removing or moving a field means
        // changing the Parcel constructor in step.
        dest.writeInt(this.from_uid);
        dest.writeInt(this.likes);
        dest.writeInt(this.id);
        dest.writeString(this.from_user_nickname);
        dest.writeString(this.content);
        dest.writeString(this.create_time);
        dest.writeString(this.from_user_avatar);
        dest.writeInt(this.post_id);
        dest.writeInt(this.reply_count);
        // The boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.thumbs_up ? (byte) 1 : (byte) 0);
        dest.writeInt(this.comment_id);
        dest.writeString(this.to_user_avatar);
        dest.writeString(this.to_user_nickname);
        dest.writeInt(this.reply_type);
        dest.writeInt(this.reply_id);
        dest.writeInt(this.to_uid);
    }

    /**
     * Leaves every field at its default (0, false or null) for setters to fill.
     */
    public Comment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value into the wrong field.
     */
    protected Comment(Parcel in) {
        this.from_uid = in.readInt();
        this.likes = in.readInt();
        this.id = in.readInt();
        this.from_user_nickname = in.readString();
        this.content = in.readString();
        this.create_time = in.readString();
        this.from_user_avatar = in.readString();
        this.post_id = in.readInt();
        this.reply_count = in.readInt();
        // Any nonzero byte reads back as true.
        this.thumbs_up = in.readByte() != 0;
        this.comment_id = in.readInt();
        this.to_user_avatar = in.readString();
        this.to_user_nickname = in.readString();
        this.reply_type = in.readInt();
        this.reply_id = in.readInt();
        this.to_uid = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Comment instances from a parcel;
     * newArray sizes typed arrays for bulk unparceling.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Not parcelled, so it resets to 0, which matches none of the TYPE_ constants.
     */
    private int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
