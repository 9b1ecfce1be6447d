/*
 * Pages through the steps of a how-to guide, each page showing a step's text rendered from HTML
 * and its image. Both values are taken from the same index of the two arrays passed in. The pager
 * creates each page view, attaches it to the container and uses the view itself as the page key.
 */
package com.drameto.mode.screen.brightness.control.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.activity.HowAddWidgetActivity;

public class ViewpagerAdepter extends PagerAdapter {
    Context context;
    String[] stepTexts;
    int[] stepImages;
    LayoutInflater inflater;

    /**
     * The page count comes from stepTexts, so stepImages must have at least as many entries.
     */
    public ViewpagerAdepter(HowAddWidgetActivity howAddWidgetActivity, String[] stepTexts, int[] stepImages) {
        this.context = howAddWidgetActivity;
        this.stepTexts = stepTexts;
        this.stepImages = stepImages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The cast assumes the root of the itemview layout is a LinearLayout.
        container.removeView((LinearLayout) view);
    }

    @Override
    public int getCount() {
        return stepTexts.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.itemview, container, false);
        TextView txtstep;
        ImageView imgstep;
        txtstep = itemView.findViewById(R.id.txt_step);
        imgstep =  itemView.findViewById(R.id.img_step);
        // Html.fromHtml turns markup in the step string into styled text.
        txtstep.setText(Html.fromHtml(stepTexts[position]));
        imgstep.setImageResource(stepImages[position]);

        // The page view must be added to the container here, and returning the view itself makes
        // it the key that isViewFromObject compares.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view == object;
    }

}
