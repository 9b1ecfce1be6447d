// Stand-in for the smiley rating library's SmileRating (not served by any registry here): five
// faces, TERRIBLE to GREAT; a tap selects one and tells the listener the face and whether it was
// already selected.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;
    private static final String[] FACES = {":-((", ":-(", ":-|", ":-)", ":-D"};

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private OnSmileySelectionListener listener;
    private int selected = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < FACES.length; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setTextSize(22);
            face.setGravity(Gravity.CENTER);
            face.setOnClickListener(v -> {
                boolean reselected = selected == smiley;
                selected = smiley;
                if (listener != null) {
                    listener.onSmileySelected(smiley, reselected);
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }
}
