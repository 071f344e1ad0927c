/*
 * Scans codes from the camera preview. The SurfaceView made in onCreate drives the camera:
 * surfaceCreated opens it and starts the preview with this activity as the frame callback, and
 * surfaceDestroyed detaches and releases it. Every preview frame goes to decodeFrame, which ends
 * the activity on the first decoded code.
 */
package com.alvator.alvator.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scanner: shows the camera preview and decodes its frames with zxing; the first code found is
 * returned as the result's "qr_scan_result" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() returns null when the device has no back-facing camera, and the activity
        // then closes without a result.
        camera = Camera.open();
        if (camera == null) {
            finish();
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registering the callback before startPreview means the first frame is decoded as well.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed before release, so no frame arrives for a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /** Decodes one preview frame (NV21, or just its Y plane); on a code, returns it and finishes. */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        try {
            // PlanarYUVLuminanceSource reads only the first width×height bytes, the Y plane of
            // NV21, and uses the whole frame as the crop.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            finish();
            return true;
        } catch (NotFoundException e) {
            // When no code is in a frame, it returns false and the preview goes on to the next
            // frame.
            return false;
        } finally {
            // Resetting in finally clears the state that decodeWithState keeps, whether decoding
            // succeeded or not.
            reader.reset();
        }
    }
}
