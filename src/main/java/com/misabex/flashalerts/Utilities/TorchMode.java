/*
 * Torch states that TorchModeCallback receives, including None and Unavailable.
 */
package com.misabex.flashalerts.Utilities;

public enum TorchMode {
    None,
    Unavailable,
    SwitchedOn,
    SwitchedOff
}
