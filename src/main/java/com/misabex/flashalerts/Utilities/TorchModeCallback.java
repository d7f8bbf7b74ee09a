/*
 * Listener type accepted by CameraFlashUtility.setTorchModeCallback for TorchMode changes.
 */
package com.misabex.flashalerts.Utilities;

public interface TorchModeCallback {
    void onTorchModeChanged(TorchMode torchMode);
}
