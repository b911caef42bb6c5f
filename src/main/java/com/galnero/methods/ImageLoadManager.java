/*
 * Loads an image for a URL through a disk cache whose file name is the MD5 of the URL, under
 * GApp.AD_IMAGE_PATH. downloadImage decodes the cached file if it exists. Otherwise it has Glide
 * download the raw file, decodes that file, reports the result, and copies it into the cache path
 * for later calls. getImage does every decode, first reading the bounds and then sampling the
 * image down near 480x800. The ImageCallBack gets the bitmap or a failure, tagged TYPE_FILE or
 * TYPE_NETWORK to show where it came from.
 */
package com.galnero.methods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.GApp;
import com.galnero.utils.DecodeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoadManager {
    private static final String TAG = "devuser";
    /**
     * Passed as the type argument of ImageCallBack to tell a network download (TYPE_NETWORK) from
     * a cache read (TYPE_FILE).
     */
    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_FILE = 2;
    private static ImageLoadManager instance;

    private ImageLoadManager() {

    }

    /**
     * 单例
     */
    public static ImageLoadManager getInstance() {
        // Created on the first call and then reused.
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }

    /**
     * 下载指定url的图片
     */
    public void downloadImage(Context context, @NonNull String mediaUrl, ImageCallBack callBack) {

        // The same URL always maps to the same file name, so a second request for it reads the
        // cached copy. The path is joined by plain concatenation, and no separator is added
        // between the directory string and the name.
        String fileName = DecodeUtil.getMD5Str(mediaUrl);
        String cachePath = GApp.AD_IMAGE_PATH;
        String filePath = cachePath + fileName;
        File newFile = new File(filePath);
        // Only existence is checked. A cached file that fails to decode is reported as a TYPE_FILE
        // failure and is not downloaded again.
        if (newFile.exists()) {
            // 文件存在，直接读取返回
            getBitmapFromFile(filePath, mediaUrl, callBack);
        } else {
            getBitmapFromNetwork(context, filePath, mediaUrl, callBack);
        }
    }

    /**
     * 从本地文件获取出bitmap返回
     */
    private void getBitmapFromFile(String filePath, String mediaUrl, ImageCallBack callBack) {
        // Runs synchronously on the calling thread. With a null callBack the decoded bitmap is
        // simply dropped.
        Bitmap imgBitmap = getImage(filePath);
        if (callBack != null) {
            if (imgBitmap == null) {
                callBack.onImageLoadFailure(mediaUrl, TYPE_FILE);
            } else {
                callBack.onImageLoadSuccess(imgBitmap, mediaUrl, TYPE_FILE);
            }
        }
    }

    /**
     * 从网络获取图片
     */
    private void getBitmapFromNetwork(Context context, final String filePath, final String mediaUrl, final ImageCallBack callBack) {
        // downloadOnly hands back the raw file from Glide's own cache. The caller is notified
        // before the copy, and the copy still runs when callBack is null.
        Glide.with(context).load(mediaUrl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                if (callBack != null) {
                    // Decodes Glide's file, not the copy, so a failed copy does not affect this
                    // result.
                    Bitmap imgBitmap = getImage(resource.getAbsolutePath());
                    if (imgBitmap == null) {
                        callBack.onImageLoadFailure(mediaUrl, TYPE_NETWORK);
                    } else {
                        callBack.onImageLoadSuccess(imgBitmap, mediaUrl, TYPE_NETWORK);
                    }
                }
                //将文件拷贝到指定目录
                BufferedInputStream bufferedInputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    File newFile = new File(filePath);
                    // Creates the cache directory on the first save.
                    if (!newFile.getParentFile().exists()) {
                        newFile.getParentFile().mkdirs();
                    }
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(resource));
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    byte[] b = new byte[4096];
                    int i = 0;
                    while ((i = bufferedInputStream.read(b)) != -1) {
                        bufferedOutputStream.write(b, 0, i);
                    }
                    bufferedOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written file, so downloadImage will not later find a
                    // truncated cache entry and serve it as TYPE_FILE.
                    new File(filePath).delete();
                } finally {
                    // close skips null, which covers streams that were never opened because an
                    // earlier step threw.
                    close(bufferedOutputStream);
                    close(bufferedInputStream);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (callBack != null) {
                    callBack.onImageLoadFailure(mediaUrl, TYPE_NETWORK);
                }
            }
        });
    }

    /**
     * 读取指定文件，且压缩后进行返回（防止OOM）
     */
    private Bitmap getImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸，不解码像素
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. For a missing or non-image file they are -1, be stays 1, and the second
        // decode returns null, which becomes a failure callback.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 以800 * 480作为目标尺寸
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Only the longer side is measured against 480 (width) or 800 (height). 2000x1000 gives
        // 2000/480 = 4; 1000x2000 gives 2000/800 = 2. Square images are measured by width.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        // The decoder rounds inSampleSize down to a power of two. For example, 1500x900 gives be =
        // 1500/480 = 3, which is used as 2, so the result is 750x450.
        newOpts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }


    /**
     * Closes quietly: a null stream is ignored and a close failure is only printed.
     */
    private void close(Closeable io){
        if(io == null){
            return;
        }else{
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by callers. type is TYPE_NETWORK or TYPE_FILE.
     */
    public interface ImageCallBack {
        void onImageLoadSuccess(Bitmap bitmap, String mediaUrl, int type);

        void onImageLoadFailure(String mediaUrl, int type);
    }
}
