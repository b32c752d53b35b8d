package com.briderex.sys;

/**
 * Button and analog state of one gamepad: 16 buttons, pressed between make and break, and 16 analog
 * values.
 */
public class Gamepad {
    private final boolean[] mButtons = new boolean[16];
    private final float[] mAnalogValues = new float[16];

    public synchronized void setButtonMake(int button) {
        mButtons[button] = true;
    }

    public synchronized void setButtonBreak(int button) {
        mButtons[button] = false;
    }

    public synchronized boolean isButtonPressed(int button) {
        return mButtons[button];
    }

    public synchronized float getAnalogValue(int index) {
        return mAnalogValues[index];
    }

    public synchronized void setAnalogValue(int index, float value) {
        mAnalogValues[index] = value;
    }
}
