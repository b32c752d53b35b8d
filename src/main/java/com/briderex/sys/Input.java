/*
 * Records controller input in four gamepad state objects owned by one instance that is created
 * when the class loads. Key-down and key-up events go through getButtonMapping to a button index,
 * then are stored as a make or break on gamepad 0 only. The static isButtonDown and getStickValue
 * read that same state back by controller index. Motion events are not consumed, so stick values
 * change only through setAnalogValue.
 */
package com.briderex.sys;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class Input {
	/**
	 * Created when the class loads, so getInput and the static readers never see null.
	 */
	private static Input sInput = new Input();
	
    /**
     * Valid controller indices are 0 to 3; every accessor indexes this array directly, so any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    Gamepad m_Gamepads[] = new Gamepad[4];
    
    private Input() {
    	for (int i = 0; i < 4; ++i) {
    		m_Gamepads[i] = new Gamepad();
    	}
    }
    
    public static Input getInput() {
    	return sInput;
    }
    
    public void setButtonMake(int gamepadIndex, int buttonIndex) {
    	m_Gamepads[gamepadIndex].setButtonMake(buttonIndex);
    }
    
    public void setButtonBreak(int gamepadIndex, int buttonIndex)  {
    	m_Gamepads[gamepadIndex].setButtonBreak(buttonIndex);
    }
    
    public float getAnalogValue(int gamepadIndex, int buttonIndex) {
    	return m_Gamepads[gamepadIndex].getAnalogValue(buttonIndex);
    }
    
    public void setAnalogValue(int gamepadIndex, int buttonIndex, float value) {
    	m_Gamepads[gamepadIndex].setAnalogValue(buttonIndex, value);
    }
    
    static boolean isPlayerUsingRemote(int player) {
        return false;
    }
    
    /**
     * Returns -1 for any key not listed. A and the d-pad centre share index 2, and the four d-pad
     * directions take 12 to 15, so indices 8 to 11 are never produced here.
     */
    private int getButtonMapping(int keyCode) {
    	int mappedKey = -1;
    	
    	
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mappedKey = 2;
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                mappedKey = 1;
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                mappedKey = 0;
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                mappedKey = 3;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                mappedKey = 4;
                break;            

            case KeyEvent.KEYCODE_BUTTON_R1:
                mappedKey = 5;
                break;

            case KeyEvent.KEYCODE_BUTTON_L2:
                mappedKey = 6;
                break;
                
            case KeyEvent.KEYCODE_BUTTON_R2:
                mappedKey = 7;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                mappedKey = 12;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mappedKey = 13;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                mappedKey = 14;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                mappedKey = 15;
                break;
        }
        
        return mappedKey;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Hard-coded to only use the first gamepad.
    	int mappedKey = getButtonMapping(keyCode);
        // Unmapped keys return false, so the activity can pass them on to the system, for example
        // Back.
        if (mappedKey >= 0) {
        	m_Gamepads[0].setButtonMake(mappedKey);
        	return true;
        }
        
        return false;
    }
    
    /**
     * Must map keys exactly as onKeyDown does, so each make has a matching break on the same
     * button.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Hard-coded to only use the first gamepad.
    	int mappedKey = getButtonMapping(keyCode);
        if (mappedKey >= 0) {
        	m_Gamepads[0].setButtonBreak(mappedKey);
        	return true;
        }
        
        return false;
    }
    
    /**
     * Consumes nothing, so sticks change only when setAnalogValue is called.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }
    
    public static boolean isButtonDown(int controller, int button) {        
        return sInput.m_Gamepads[controller].isButtonPressed(button);
    }
    
    public static float getStickValue(int controller, int stick) {        
        return sInput.m_Gamepads[controller].getAnalogValue(stick);
    }

	
}
