/*
 * Carries one video entry (thumbnail, id, video type and aspect ratio) through an Android Parcel,
 * and treats two entries as equal when their ids match. writeToParcel packs the four strings into
 * one array in a fixed order and the Parcel constructor unpacks them in that same order, so the
 * two must change together; CREATOR is what the platform calls to rebuild instances.
 */
package nl.renmelix.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItemDataProvider extends ItemDataProvider implements Parcelable {
    public static String VIDEO_RATIO_4_3 = "4_3";
    public static String VIDEO_RATIO_16_9 = "16_9";

    public VideoItemDataProvider(){}

    public VideoItemDataProvider(Parcel in) {
        // The array length must match the four-element array written by writeToParcel, and the
        // indexes follow its order: 0 thumbnail, 1 id, 2 videoType, 3 ratio.
        String[] arr = new String[4];

        in.readStringArray(arr);
        this.thumbnail = arr[0];
        this.id = arr[1];
        this.videoType = arr[2];
        this.ratio = arr[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<VideoItemDataProvider> CREATOR
            = new Parcelable.Creator<VideoItemDataProvider>() {
        public VideoItemDataProvider createFromParcel(Parcel in) {
            return new VideoItemDataProvider(in);
        }

        @Override
        public VideoItemDataProvider[] newArray(int size) {
            return new VideoItemDataProvider[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the id, which can be null.
        return id;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{this.thumbnail, this.id, this.videoType, this.ratio
        });
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode look only at id, so entries with the same id but different
        // thumbnail or ratio are equal; id must be non-null for either method to work.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoItemDataProvider that = (VideoItemDataProvider) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String id;

    public String videoType;

    public String thumbnail;

    public String ratio;

}
