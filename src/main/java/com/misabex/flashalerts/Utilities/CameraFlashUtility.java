/*
 * Contract for switching the camera flash on and off, reporting torch-mode changes to a registered
 * callback, and releasing it.
 */
package com.misabex.flashalerts.Utilities;

import android.hardware.camera2.CameraAccessException;

public interface CameraFlashUtility {
    void setTorchModeCallback(TorchModeCallback callback);
    void turnOnFlash() throws CameraAccessException;
    void turnOffFlash() throws CameraAccessException;
    void release();
    boolean isFlashOn();
    }
