/*
 * Both classes flatten themselves into a Parcel and rebuild from it through CREATOR, so a follow
 * can travel in intents or bundles. Each constructor must read fields in exactly the order
 * writeToParcel wrote them; any mismatch misreads every later value.
 */
package com.misaren.tomatoaspect.data.collection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条关注：被关注的自媒体及其 id
 */
public class Follows implements Parcelable {

    private int media_id;
    /**
     * May be null; writeParcelable and readParcelable both carry a null through.
     */
    private MediaBean media;

    public int getMedia_id() {
        return media_id;
    }

    public MediaBean getMedia() {
        return media;
    }

    public static class MediaBean implements Parcelable {

        private String name;
        private String avatar;
        private String description;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString gives it back.
            dest.writeString(this.name);
            dest.writeString(this.avatar);
            dest.writeString(this.description);
        }

        protected MediaBean(Parcel in) {
            this.name = in.readString();
            this.avatar = in.readString();
            this.description = in.readString();
        }

        public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
            @Override
            public MediaBean createFromParcel(Parcel source) {
                return new MediaBean(source);
            }

            @Override
            public MediaBean[] newArray(int size) {
                // Parcel calls this to size arrays of MediaBean.
                return new MediaBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.media_id);
        // writeParcelable records the class name along with the data, which is why the read side
        // needs MediaBean's class loader.
        dest.writeParcelable(this.media, flags);
    }

    protected Follows(Parcel in) {
        this.media_id = in.readInt();
        // Read in the same order as written: the int first, then the nested media.
        this.media = in.readParcelable(MediaBean.class.getClassLoader());
    }

    public static final Creator<Follows> CREATOR = new Creator<Follows>() {
        @Override
        public Follows createFromParcel(Parcel source) {
            return new Follows(source);
        }

        @Override
        public Follows[] newArray(int size) {
            return new Follows[size];
        }
    };
}
