/*
 * Only the two-argument constructor exists, so the view comes from inflating a layout, with its
 * attributes passed to the library.
 */
package com.drameto.mode.screen.brightness.control.widget.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app centre's banner slider: the slider library's SliderLayout under the project's name.
 */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
