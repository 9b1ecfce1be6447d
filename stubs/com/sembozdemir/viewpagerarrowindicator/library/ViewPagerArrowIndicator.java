// Stand-in for the view pager arrow indicator library's view (not served by any registry here):
// the layout holds the ViewPager in it; the app calls nothing on it.
package com.sembozdemir.viewpagerarrowindicator.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewPagerArrowIndicator extends RelativeLayout {
    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
