/*
 * Opens the zip file and passes the stream and the target folder to UnzipAssets.unZip. The stream
 * is closed afterwards even when extraction throws.
 */
package com.galnero.common.utils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 解压 zip 文件到指定目录，同名文件会被覆盖
 */
public class DecompressZip {

    private final String zipFile;
    private final String location;

    public DecompressZip(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        FileInputStream in = new FileInputStream(zipFile);
        try {
            UnzipAssets.unZip(in, location);
        } finally {
            in.close();
        }
    }
}
