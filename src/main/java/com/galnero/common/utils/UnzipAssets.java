/*
 * Extracts a zip from the app's assets into a folder. The Context overload opens the asset and
 * closes it whether or not extraction throws. The stream overload walks the entries in order,
 * creating folders and writing each file.
 */
package com.galnero.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 assets 中的 zip 文件
 */
public class UnzipAssets {

    public static void unZip(Context context, String assetName, String outputDirectory) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            unZip(in, outputDirectory);
        } finally {
            in.close();
        }
    }

    /**
     * Extracts every entry below outputDirectory, creating folders as needed and replacing
     * existing files.
     */
    static void unZip(InputStream in, String outputDirectory) throws IOException {
        File outDir = new File(outputDirectory);
        FileUtil.mkdir(outDir);
        ZipInputStream zipIn = new ZipInputStream(in);
        byte[] buffer = new byte[4096];
        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            // The entry name is joined to outDir as a relative path, e.g. "img/a.png" becomes
            // outDir/img/a.png.
            File file = new File(outDir, entry.getName());
            if (entry.isDirectory()) {
                FileUtil.mkdir(file);
            } else {
                // A file entry can come before any entry for its folder, so the parent is created
                // here as well.
                FileUtil.mkdir(file.getParentFile());
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read on a ZipInputStream returns -1 at the end of the current entry, so each
                    // file gets only its own bytes.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
            zipIn.closeEntry();
        }
    }
}
