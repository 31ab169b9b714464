/*
 * Stand-in for the SwitchButton widget, which no registry here serves: a working on/off switch on
 * top of Android's own Switch.
 */
package me.xiaopan.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        // Attributes go only to Switch, so the library's own drawable attributes have no effect,
        // unlike the real widget.
        super(context, attrs);
    }
}
