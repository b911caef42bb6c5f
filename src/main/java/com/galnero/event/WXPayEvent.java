/*
 * A payment-result event holding an error code and message. It is Parcelable, so it can be placed
 * in a Bundle or Intent.
 */
package com.galnero.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订阅步骤:
 * 1.组件初始化后使用GlobalEventBus.getInstance().register(this); 订阅事件
 * 2.添加@Subscribe注解
 * 3.组件销毁时使用GlobalEventBus.getInstance().unregister(this);取消订阅
 */

public class WXPayEvent implements Parcelable {

    public int errCode;

    public String errStr;

    public WXPayEvent(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contains no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, errCode then errStr, must match the read order in the Parcel
        // constructor.
        dest.writeInt(this.errCode);
        dest.writeString(this.errStr);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Reading them in another order
     * would mix up the values.
     */
    protected WXPayEvent(Parcel in) {
        this.errCode = in.readInt();
        this.errStr = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<WXPayEvent> CREATOR = new Creator<WXPayEvent>() {
        @Override
        public WXPayEvent createFromParcel(Parcel source) {
            return new WXPayEvent(source);
        }

        @Override
        public WXPayEvent[] newArray(int size) {
            return new WXPayEvent[size];
        }
    };
}
