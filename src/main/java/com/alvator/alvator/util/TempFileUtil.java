package com.alvator.alvator.util;

import android.os.Environment;

import java.io.File;

/**
 * Files that the camera writes its photos into, in the public pictures folder (so the media
 * scanner can add them to the gallery); the folder is created when absent.
 */
public class TempFileUtil {

    public static File getTempFile(String name, String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, name + suffix);
    }
}
