/*
 * Keeps one shared torch controller behind a lazily created instance. init fetches the camera
 * service, picks the first camera whose characteristics report a flash, and registers a torch
 * callback. turnOnFlash and turnOffFlash only ask the service to change that camera's torch.
 * flashOn and the optional TorchModeCallback change only when the system reports the change back
 * through the callback. release turns the torch off, unregisters the callback and drops the
 * manager, so init has to run again before further use.
 */
package com.misabex.flashalerts.Utilities;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Singleton torch over CameraManager: the first camera that has a flash is the torch. Without one,
 * turning it on or off does nothing.
 */
public class YadavCameraManager implements CameraFlashUtility {
    private static YadavCameraManager instance;
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Updated by the callback alone, so it can still read false right after turnOnFlash returns.
     */
    private boolean flashOn;
    private TorchModeCallback torchModeCallback;

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            // The callback hears the torch of every camera; reports for any other id are ignored.
            if (id.equals(cameraId)) {
                flashOn = enabled;
                report(enabled ? TorchMode.SwitchedOn : TorchMode.SwitchedOff);
            }
        }

        @Override
        public void onTorchModeUnavailable(String id) {
            if (id.equals(cameraId)) {
                report(TorchMode.Unavailable);
            }
        }
    };

    public static YadavCameraManager getInstance() {
        if (instance == null) {
            instance = new YadavCameraManager();
        }
        return instance;
    }

    private YadavCameraManager() {
    }

    public void init(Context context) throws CameraAccessException {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Reset first so that re-running init on a device without a flash leaves no stale id
        // behind.
        cameraId = null;
        for (String id : cameraManager.getCameraIdList()) {
            // Boolean.TRUE.equals treats a missing flag (null) the same as no flash.
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                cameraId = id;
                break;
            }
        }
        // A null handler delivers the callbacks on the calling thread's looper.
        cameraManager.registerTorchCallback(torchCallback, null);
    }

    private void report(TorchMode torchMode) {
        if (torchModeCallback != null) {
            torchModeCallback.onTorchModeChanged(torchMode);
        }
    }

    @Override
    public void setTorchModeCallback(TorchModeCallback callback) {
        torchModeCallback = callback;
    }

    @Override
    public void turnOnFlash() throws CameraAccessException {
        if (cameraId != null) {
            cameraManager.setTorchMode(cameraId, true);
        }
    }

    @Override
    public void turnOffFlash() throws CameraAccessException {
        if (cameraId != null) {
            cameraManager.setTorchMode(cameraId, false);
        }
    }

    /**
     * Turns the torch off and stops listening to it.
     */
    @Override
    public void release() {
        // A second release, or one before init, ends here.
        if (cameraManager == null) {
            return;
        }
        try {
            turnOffFlash();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        cameraManager.unregisterTorchCallback(torchCallback);
        // Dropping the manager marks the controller as released.
        cameraManager = null;
    }

    @Override
    public boolean isFlashOn() {
        return flashOn;
    }
}
