package com.lordalin.mobbi;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.lordalin.common.CrosshairOverlay;

/**
 * This is the Camera preview callback which can also be used to control the auto focus of the camera.
 * 
 *
 */
public class CameraCallback implements Camera.AutoFocusCallback, Camera.PreviewCallback {

	private CrosshairOverlay crosshairOverlay;
    /**
     * This class only ever sets the value to 15, after a successful focus.
     */
    int focusCooldown = 0;
    
    /**
     * Handler to delay the focusing of the camera.
     */
    private Handler handler = new Handler();

    public CameraCallback(CrosshairOverlay crosshairOverlay) {
        this.crosshairOverlay = crosshairOverlay;
        Log.i("CameraCallback", this.crosshairOverlay.toString());
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d("CameraCallback", "on auto focus " + success);
        if (!success) {
            // Focusing failed, retry after a short delay
            autoFocusLater(camera);
        } else {
            Log.d("CameraCallback", "reset mnFocus");
            focusCooldown = 15;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        boolean autofocusable = false;
        try {
            String focusMode = camera.getParameters().getFocusMode();
            // Only AUTO and MACRO count. If getParameters throws, the value stays false.
            autofocusable = focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO);
        } catch (Exception e) {
            Log.e("CameraCallback", e.getMessage());
        }

        if (autofocusable) {
            if (focusCooldown == 0) {
            }
        }
    }

    /**
     * Queue the autofocus for later.
     * @param camera
     */
    public void autoFocusLater(final Camera camera) {
        final Camera.AutoFocusCallback callback = this;

        // The Handler is bound to the thread that built this callback, so the retry runs there.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    camera.autoFocus(callback);
                } catch (RuntimeException e) {
                    // An exception is expected when the camera is released between posting and
                    // running.
                    Log.e("CameraCallback", "error focusing, camera may be closing");
                }
            }
        }, 100);
    }

}
