/*
 * Preloads advertisement images through Glide and picks the advertisement to show from a parsed
 * list. getADURL keeps only entries whose start and end times bracket the current server time. It
 * orders them by priority with AdvertiseCompator and returns the last one, so the highest priority
 * wins. Both download helpers cache the source image on disk, so a later load of the same URL can
 * come from the cache.
 */
package com.galnero.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AdvertiseInfo;
import com.galnero.network.parser.AdListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class AdvertiseUtil {

    /**
     * Callback for the listener overload of downloadImage, telling the caller whether the image
     * reached its target.
     */
    public interface ImageDownloadListener {
        public void downloadSuccess();

        public void downloadFailure();
    }

    /**
     * 直接下载图片
     */
    public static void downloadImage(Context context, String imgUrl) {
        // A null or empty URL starts nothing; preload() fetches into the cache without a view to
        // display it.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
        }
    }

    /**
     * 下载图片并通知下载的结果
     */
    public static void downloadImage(Context context, String imgUrl, final ImageDownloadListener listener) {
        // With an empty URL neither callback fires, so a caller waiting on the listener must
        // handle that case itself; the listener must be non-null whenever a load starts.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    listener.downloadSuccess();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    listener.downloadFailure();
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        }
    }

    public static AdvertiseInfo getADURL(AdListParser adListParser) {
        AdvertiseInfo info = null;
        // A null parser, a null list or an empty list all yield null.
        if (adListParser == null || adListParser.imgList == null || adListParser.imgList.size() == 0) {
            return info;
        }
        ArrayList<AdvertiseInfo> tempList = new ArrayList<>();
        for (int i = 0; i < adListParser.imgList.size(); i++) {
            Date startTime = TimeUtil.getServerDate(adListParser.imgList.get(i).getStartTime());
            Date endTime = TimeUtil.getServerDate(adListParser.imgList.get(i).getEndTime());
            // Entries whose times do not parse are dropped; an entry is active when start <= now <
            // end, so it is live at its start instant but not at its end instant.
            if (startTime != null && endTime != null) {
                long currentTime = TimeUtil.getServerTime();
                if (startTime.getTime() <= currentTime && endTime.getTime() > currentTime) {
                    tempList.add(adListParser.imgList.get(i));
                }
            }
        }
        if (tempList.size() > 0) {
            if (tempList.size() > 1) {
                // The sort puts the lowest priority first, so the last element has the highest,
                // e.g. priorities 2, 7, 4 sort to 2, 4, 7 and the priority-7 entry is returned.
                Collections.sort(tempList, new AdvertiseCompator());
            }
            info = tempList.get(tempList.size() - 1);
        }
        return info;
    }

    public static class AdvertiseCompator implements Comparator<AdvertiseInfo> {

        @Override
        public int compare(AdvertiseInfo advertiseInfo, AdvertiseInfo otherInfo) {
            // Returns 1 when the first priority is higher, -1 when lower, and for equal priorities
            // -1 or 1 by a coin flip from a fresh Random, so equal entries end up in chance order.
            int flag = 1;
            if (advertiseInfo.getPriority() <= otherInfo.getPriority()) {
                if (advertiseInfo.getPriority() == otherInfo.getPriority()) {
                    Random random = new Random();
                    int randomResult = random.nextInt(100) + 1;
                    if (randomResult <= 50) {
                        flag = -1;
                    }
                } else {
                    flag = -1;
                }
            }
            return flag;
        }
    }

}
