/*
 * A user badge that can be passed through an Android Parcel. writeToParcel writes id, img, title,
 * description, status ordinal, type name, hidden flag and acquisitionInfo, and CREATOR reads them
 * back in that exact order, so any added or moved field must change in both places. Status travels
 * as its enum ordinal, which ties the parcel form to the declared order of BadgeStatus.
 */
package com.solvilix.biz.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvilix.base.http.Model;

/**
 * 用户勋章
 */
public class UserBadge extends Model implements Parcelable {

    /**
     * Builds a fresh badge with the no-arg constructor, then fills it field by field from the
     * parcel.
     */
    public static final Creator<UserBadge> CREATOR = new Creator<UserBadge>() {
        @Override
        public UserBadge createFromParcel(Parcel source) {
            UserBadge badge = new UserBadge();
            badge.id = source.readLong();
            badge.img = source.readString();
            badge.title = source.readString();
            badge.description = source.readString();
            // Looks the status up by ordinal: with the order ATTAINED, DEFERRED, UNATTAINED,
            // OTHERS, a stored 2 becomes UNATTAINED, and a value outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            badge.status = BadgeStatus.values()[source.readInt()];
            badge.badgeTypeName = source.readString();
            // Any int other than 1 reads as false.
            badge.isHidden = (source.readInt() == 1);
            badge.acquisitionInfo = source.readString();
            return badge;
        }

        @Override
        public UserBadge[] newArray(int size) {
            return new UserBadge[size];
        }
    };

    public String img;
    public String title;
    public String description;
    public String acquisitionInfo;
    /**
     * Boxed Long, so it must be non-null before writeToParcel, because writeLong unboxes it.
     */
    public Long id;
    public BadgeStatus status;
    public String badgeTypeName;
    public boolean isHidden;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.img);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // status must be non-null here, since ordinal() is called on it.
        dest.writeInt(this.status.ordinal());
        dest.writeString(this.badgeTypeName);
        // Stored as 1 or 0, matching the == 1 test when reading.
        dest.writeInt(this.isHidden?1:0);
        dest.writeString(this.acquisitionInfo);
    }

    /**
     * Declaration order is the parcel encoding, so new constants go at the end to keep existing
     * ordinals.
     */
    public static enum BadgeStatus {
        /**
         * 已获得
         */
        ATTAINED,
        DEFERRED,
        /**
         * 未获得
         */
        UNATTAINED,
        /**
         * 其它勋章
         */
        OTHERS
    }
}
