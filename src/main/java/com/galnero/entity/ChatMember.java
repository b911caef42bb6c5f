/*
 * Chat participant that can travel both as a Parcelable and through Java serialization.
 * writeToParcel and CREATOR must handle the same fields in the same order, and role and label sit
 * after the eight strings in both.
 */
package com.galnero.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChatMember implements Parcelable, Serializable {
    public String userId;
    public String nickname;
    public String avatar;
    public String mobile;
    public String onSiteId;
    public String onSiteName;
    public String offSiteId;
    public String offSiteName;
    /**
     * 成员角色 1：乘客 2:司机:3客服
     */
    public int role;

    public String label;

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data has no field names, so the write order here has to match the read order in
     * createFromParcel exactly. Inserting a field in only one of the two shifts every value read
     * after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(mobile);
        dest.writeString(onSiteId);
        dest.writeString(onSiteName);
        dest.writeString(offSiteId);
        dest.writeString(offSiteName);
        // role and label are written last. A reader that stops after the eight strings still gets
        // those strings right.
        try {
            dest.writeInt(role);
            dest.writeString(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so this
     * field must keep that name.
     */
    public static final Parcelable.Creator<ChatMember> CREATOR
            = new Parcelable.Creator<ChatMember>() {
        public ChatMember createFromParcel(Parcel in) {
            ChatMember p = new ChatMember();
            p.userId = in.readString();
            p.nickname = in.readString();
            p.avatar = in.readString();
            p.mobile = in.readString();
            p.onSiteId = in.readString();
            p.onSiteName = in.readString();
            p.offSiteId = in.readString();
            p.offSiteName = in.readString();
            // Reads role before label, in the same order writeToParcel wrote them.
            try {
                p.role = in.readInt();
                p.label = in.readString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return p;
        }

        public ChatMember[] newArray(int size) {
            return new ChatMember[size];
        }
    };
}
