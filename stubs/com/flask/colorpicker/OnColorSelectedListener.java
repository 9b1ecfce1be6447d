// Stand-in for the colour picker library's listener (not served by any registry here).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
