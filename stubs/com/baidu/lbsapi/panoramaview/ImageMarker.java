// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.ImageMarker: plain, nothing is
// drawn.
package com.baidu.lbsapi.panoramaview;

import android.graphics.drawable.Drawable;

import com.baidu.lbsapi.tools.Point;

public class ImageMarker {
    public void setMarkerPosition(Point position) {
    }

    public void setMarkerHeight(float height) {
    }

    public void setMarker(Drawable drawable) {
    }
}
