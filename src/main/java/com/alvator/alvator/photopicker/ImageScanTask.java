/*
 * Queries the media store on a background thread for JPEG and PNG images and groups their file
 * paths by the name of the folder that holds each file. doInBackground runs scanImages, and
 * onPostExecute hands the map to deliverResult on the main thread, which passes it to the
 * ScanCallback. setCallback must be called before the task finishes, because deliverResult calls
 * the callback with no null check.
 */
package com.alvator.alvator.photopicker;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanTask extends AsyncTask {
    private Context context;
    private ScanCallback callback;
    /**
     * Keyed by the bare parent folder name, so folders with the same name under different parents
     * share one list.
     */
    private Map<String, List<String>> folderImages;

    private ProgressDialog progressDialog;

    @Override
    protected Object doInBackground(Object[] params) {
        return scanImages();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Map<String, List<String>>) o);
    }

    public ImageScanTask(Context context) {
        this.context = context;
        folderImages = new HashMap<>();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void deliverResult(Map<String, List<String>> folderImages) {
        super.onPostExecute(folderImages);
        this.callback.onScanned(folderImages);
    }

    protected Map<String, List<String>> scanImages(String... params) {
        ContentResolver resolver = context.getContentResolver();

        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                MediaStore.Images.Media.MIME_TYPE + "=?";
        String selectionArgs[] = {"image/jpeg", "image/png"};
        // No direction is given, so rows come in ascending modification time, oldest first, and
        // each folder's list keeps that order.
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED;

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, orderBy);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The DATA column holds the file's absolute path, whose parent directory supplies
                // the key.
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                String folderName = new File(filePath).getParentFile().getName();

                if (!folderImages.containsKey(folderName)) {
                    List<String> images = new ArrayList<>();
                    images.add(filePath);
                    folderImages.put(folderName, images);
                } else {
                    folderImages.get(folderName).add(filePath);
                }
            }
            cursor.close();
            return folderImages;
        }

        // When the query returns no cursor, the callback receives null rather than an empty map.
        return null;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public interface ScanCallback {
        void onScanned(Map<String, List<String>> imgMaps);
    }
}
