/*
 * Stand-in for the Rong IM SDK (io.rong.message.LocationMessage): a location message body.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * A location body: coordinates and a place name.
 */
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private String extra;

    /**
     * imgUri is dropped here, while the SDK class keeps it.
     */
    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
