// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaView: a plain
// FrameLayout that loads and draws no panorama and never calls its listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeAllMarker() {
    }

    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaLevel(int level) {
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanorama(double lon, double lat) {
    }

    public void setPanoramaHeading(float heading) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
    }

    public enum ImageDefinition {
        ImageDefinitionLow
    }
}
