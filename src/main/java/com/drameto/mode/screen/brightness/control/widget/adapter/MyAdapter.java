/*
 * Builds a store-style app listing in a RecyclerView from static lists held in Share. Row 0 is
 * always a banner slider header. Other rows depend on the category name: for "Home" each row shows
 * one category with up to three app tiles; for any other name, row 1 shows that category's first
 * three apps and each later row shows one app in a horizontal layout. getItemCount and
 * onBindViewHolder must agree on this row scheme. Every tap opens the app's store page with a
 * market URI, falling back to the web URL. Share.screenWidth, Share.screenHeight and both data
 * lists must be filled before the adapter is bound.
 */
package com.drameto.mode.screen.brightness.control.widget.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.common.SliderLayout;
import com.drameto.mode.screen.brightness.control.widget.model.CategoryModel;
import com.drameto.mode.screen.brightness.control.widget.model.SubCatModel;
import com.squareup.picasso.Picasso;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>
{
    /**
     * Compared case-insensitively with "Home" and with each CategoryModel name; it decides which
     * static list getItemCount and onBindViewHolder read.
     */
    String categoryName;
    /**
     * Used for image loading, drawable lookup and starting the store activity.
     */
    public Context con;
    private AdapterView.OnItemClickListener mCallback;
    /**
     * Scales by the system display density and truncates toward zero, e.g. 10 dp at density 2.75
     * gives 27.5, returned as 27.
     */
    public static int dpToPx(int dp) {

        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Fills a horizontal app row: icon, name, install range and a star image picked from the
     * rating, then makes the whole row open the app's store page.
     */
    public void SetSingleHoriItem(final View viewD,final SubCatModel model) {
        final ImageView iv_icon = viewD.findViewById(R.id.iv_icon);
        TextView tv_download = viewD.findViewById(R.id.tv_download);
        TextView tv_appname = viewD.findViewById(R.id.tv_appname);
        final ImageView iv_star = viewD.findViewById(R.id.iv_star);
        TextView tv_installs = viewD.findViewById(R.id.tv_installs);
        ViewGroup.LayoutParams img_size = iv_icon.getLayoutParams();
        // The icon ends up square at 23% of screen width. For a 1080 px screen that is 248 px.
        ViewGroup.LayoutParams down = tv_download.getLayoutParams();

        img_size.width= (int) (Share.screenWidth*0.23);
        img_size.height= (int) (Share.screenWidth*0.23);
        // The download label is given the same width as the icon so the two line up.
        down.width = (int) (Share.screenWidth*0.23);

        Log.e("nameeee","name"+model.getIcon()+"//"+model.getName());
        // Picasso loads the icon asynchronously, so the image can appear after binding returns.
        Picasso.with(con).load(model.getIcon()).into(iv_icon);
        tv_appname.setText(model.getName());
        // The rating is bucketed by upper bounds checked in order: up to 3, 3.5, 4, 4.5 and 5. For
        // example, 3.8 fails the first two tests and gets ic_char, and 4.2 gets ic_sada_char.
        // Above 5, no branch matches and the star image is left as it was.
        if (Float.valueOf(model.getStar()) <= 3f)
        {
            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_tran));
        }
        else if (Float.valueOf(model.getStar()) <= 3.5)
        {
            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_sada_tran));
        }
        else if (Float.valueOf(model.getStar()) <= 4f)
        {
            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_char));
        }
        else if (Float.valueOf(model.getStar()) <= 4.5)
        {
            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_sada_char));
        }
        else if (Float.valueOf(model.getStar()) <= 5f)
        {
            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_panch));
        }
        tv_installs.setText(model.getInstalled_range());

        // The listener captures model, so a recycled row opens the app that was bound to it last.
        viewD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e("link", "link" + model.getApp_link());

                // Tries the store app's market scheme first, with the app link used as the package
                // id.
                try {
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + model.getApp_link()));
                    // NEW_TASK is required when starting an activity from a Context that is not an
                    // Activity.
                    gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(gotoPlayStore);
                } catch (ActivityNotFoundException e) {
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + model.getApp_link()));
                    gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(gotoPlayStore);
                }
            }
        });
    }
    /**
     * Fills a compact app tile with only an icon and a name, and makes the tile open the store
     * page the same way SetSingleHoriItem does.
     */
    public void SetSingleItem(final View viewD,final SubCatModel model){
        ImageView iv_icon = viewD.findViewById(R.id.iv_icon);
        TextView tv_download = viewD.findViewById(R.id.tv_download);
        TextView tv_appname = viewD.findViewById(R.id.tv_appname);
        ViewGroup.LayoutParams img_size = iv_icon.getLayoutParams();
        ViewGroup.LayoutParams down = tv_download.getLayoutParams();
        ViewGroup.LayoutParams app_size = tv_appname.getLayoutParams();

        // The name, the download label and the icon all share 23% of the screen width, so the
        // tiles sit in even columns.
        app_size.width= (int) (Share.screenWidth*0.23);
        down.width= (int) (Share.screenWidth*0.23);
        img_size.width = (int) (Share.screenWidth*0.23);
        img_size.height = (int) (Share.screenWidth*0.23);

        Picasso.with(con).load(model.getIcon()).into(iv_icon);
        tv_appname.setText(model.getName());


        viewD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e("link", "link" + model.getApp_link());

                try {
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + model.getApp_link()));
                    gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(gotoPlayStore);
                } catch (ActivityNotFoundException e) {
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + model.getApp_link()));
                    gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(gotoPlayStore);
                }
            }
        });

    }
    /**
     * type is the category name. "Home", in any letter case, selects the home data list; any other
     * value selects the category with that name.
     */
    public MyAdapter(Context con,String type)
    {
        this.con=con;
        this.categoryName = type;
    }

    /**
     * For Home there is one row per home category plus the header. For any other name, the header
     * and the first row of three apps take two rows, and each app after the third adds one row.
     */
    @Override
    public int getItemCount()
    {
        // Starts at 1, so a name that matches no category is treated as a single app and still
        // yields 2 rows.
        int count = 1;
        if(categoryName.equalsIgnoreCase("Home")){
            count = Share.al_app_center_home_data.size()+1;
        }else {
            // The loop does not stop at a match, so if several categories share a name, the last
            // one sets the count.
            for (int i = 0; i<Share.al_app_center_data.size(); i++){
                CategoryModel model = Share.al_app_center_data.get(i);
                if(model.getName().equalsIgnoreCase(categoryName)){
                    count = model.getSub_category().size();
                }
            }
            // With zero apps only the header row remains. With one to three apps there are 2 rows.
            // With more, each extra app adds a row: for example, 5 apps give 2 + (5 - 3) = 4 rows.
            if(count == 0){
                count = count + 1;
            }else if(count <= 3){
                count = 2;
            }else {
                count = 2 + (count-3);
            }
        }
        return count;
    }

    /**
     * Every row inflates the same layout, so each holder keeps all sections: the header with its
     * slider, the Home body with view1 to view3, and the category body with view11 to view33 and
     * the horizontal view. Binding picks which sections are visible.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout ll_header,ll_body,ll_firstrow,ll_body1;
        public SliderLayout bannerSlider;
        public TextView tv_header_text;
        public View view1,view2,view3,view11,view22,view33,viewHorizontal;
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_header = itemView.findViewById(R.id.ll_header);
            ll_body = itemView.findViewById(R.id.ll_body);
            ll_body1 = itemView.findViewById(R.id.ll_body1);
            bannerSlider = itemView.findViewById(R.id.banner_slider);
            tv_header_text = itemView.findViewById(R.id.tv_header_text);
            view1 = itemView.findViewById(R.id.view1);
            view2= itemView.findViewById(R.id.view2);
            view3 = itemView.findViewById(R.id.view3);
            view11 = itemView.findViewById(R.id.view11);
            view22 = itemView.findViewById(R.id.view22);
            view33 = itemView.findViewById(R.id.view33);
            ll_firstrow = itemView.findViewById(R.id.ll_first_row);
            viewHorizontal = itemView.findViewById(R.id.hori_view);
        }
    }

    /**
     * Because every holder has the same layout, each branch must set the visibility of every
     * section it relies on; otherwise a recycled holder would keep the sections shown for its
     * previous row.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        // Row 0 shows only the header and rebuilds the banner slides on each bind.
        if(position == 0){
            holder.ll_header.setVisibility(View.VISIBLE);
            holder.ll_body.setVisibility(View.GONE);
            holder.ll_body1.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = holder.bannerSlider.getLayoutParams();
            // The slider is 25% of the screen height, e.g. 480 px on a 1920 px screen. The params
            // object is edited in place, so the height takes effect on the next layout pass.
            layoutParams.height = (int) (Share.screenHeight*0.25);

            holder.bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            holder.bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);


            // Tapping the header area opens the app of whichever slide is showing at that moment.
            holder.ll_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each slide's description holds its app link, set when the slide is built, so
                    // the current slide's description is used as the package id.
                    Log.e("link111", "link" + holder.bannerSlider.getCurrentSlider().getDescription());
                    try {
                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + holder.bannerSlider.getCurrentSlider().getDescription()));
                        gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        con.startActivity(gotoPlayStore);
                    } catch (ActivityNotFoundException e) {
                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + holder.bannerSlider.getCurrentSlider().getDescription()));
                        gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        con.startActivity(gotoPlayStore);
                    }

                }
            });



            // Home collects banners from every sub-item of every home category, while the other
            // branch reads only the category whose name matches.
            if(categoryName.equalsIgnoreCase("Home")){

                holder.bannerSlider.removeAllSliders(); //remove all previous banner
                // The page indicator views are also cleared so that rebinding does not leave stale
                // indicator dots.
                holder.bannerSlider.getPagerIndicator().removeAllViews();
                Log.e("TAG", " adepter  Share.al_app_center_home_data.size()" +Share.al_app_center_home_data.size());
                for(int i = 0; i < Share.al_app_center_home_data.size() ; i++){
                    CategoryModel model = Share.al_app_center_home_data.get(i);
                    Log.e("TAG", " adepter  model.getSub_category().size()" + model.getSub_category().size());
                    for (int k = 0; k <model.getSub_category().size(); k++){
                        final SubCatModel model1 = model.getSub_category().get(k);

                        Log.e("banner link","banner"+model1.getBanner_image());
                        // Sub-items with an empty banner string get no slide.
                        if (!model1.getBanner().equalsIgnoreCase("")){
                            // The slide is built with the application context, not the adapter's
                            // context.
                            TextSliderView textSliderView = new TextSliderView(con.getApplicationContext());
                            // The app link is stored as the description so the header click
                            // listener can find it later.
                            textSliderView.image(model1.getBanner()).setScaleType(BaseSliderView.ScaleType.Fit).description(model1.getApp_link()).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    try
                                    {
                                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + model1.getApp_link()));
                                        gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        con.startActivity(gotoPlayStore);
                                    }
                                    catch (ActivityNotFoundException e)
                                    {
                                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + model1.getApp_link()));
                                        gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        con.startActivity(gotoPlayStore);
                                    }
                                }
                            });
                            holder.bannerSlider.addSlider(textSliderView);
                        }
                    }
                }
            }else {
                holder.bannerSlider.removeAllSliders(); //remove all previous banner
                holder.bannerSlider.getPagerIndicator().removeAllViews();
                Log.e("TAG", " adepter  Share.al_app_center_home_data.size() 2" +Share.al_app_center_home_data.size());
                for(int i = 0; i < Share.al_app_center_data.size() ; i++){
                    CategoryModel model = Share.al_app_center_data.get(i);

                    // Only categories matching the adapter's name add slides. The matching is
                    // case-insensitive, as in getItemCount.
                    if(model.getName().equalsIgnoreCase(categoryName)){
                        Log.e("TAG", " adepter  model.getSub_category().size()" + model.getSub_category().size());
                        for (int k = 0; k <model.getSub_category().size(); k++){
                            final SubCatModel model1 = model.getSub_category().get(k);

                            Log.e("banner link","banner"+model1.getBanner_image());
                            if (!model1.getBanner().equalsIgnoreCase("")){
                                TextSliderView textSliderView = new TextSliderView(con.getApplicationContext());
                                textSliderView.image(model1.getBanner()).setScaleType(BaseSliderView.ScaleType.Fit).description(model1.getApp_link()).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        try
                                        {
                                            Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + model1.getApp_link()));
                                            gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            con.startActivity(gotoPlayStore);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {
                                            Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + model1.getApp_link()));
                                            gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            con.startActivity(gotoPlayStore);
                                        }
                                    }
                                });
                                holder.bannerSlider.addSlider(textSliderView);
                            }
                        }
                    }
                }
            }
        }else {
            // Every row after the header hides the header and shows one of the two body layouts.
            holder.ll_header.setVisibility(View.GONE);

            if(categoryName.equalsIgnoreCase("Home")){
                holder.ll_body.setVisibility(View.VISIBLE);
                holder.ll_body1.setVisibility(View.GONE);
                // Position is shifted by one because row 0 is the header, so row 1 shows home
                // category 0.
                holder.tv_header_text.setText(Share.al_app_center_home_data.get(position-1).getName());

                for(int i = 0; i < Share.al_app_center_home_data.get(position-1).getSub_category().size() ; i++){
                    SubCatModel model = Share.al_app_center_home_data.get(position-1).getSub_category().get(i);
                    // The first item hides tiles two and three, and later items show them again,
                    // so a recycled row never keeps tiles from a longer category. Items after the
                    // third are not shown.
                    if (i == 0){
                        SetSingleItem(holder.view1,model);
                        holder.view2.setVisibility(View.GONE);
                        holder.view3.setVisibility(View.GONE);
                    }
                    else if (i== 1){
                        SetSingleItem(holder.view2,model);
                        holder.view2.setVisibility(View.VISIBLE);
                    }
                    else if (i== 2){
                        SetSingleItem(holder.view3,model);
                        holder.view3.setVisibility(View.VISIBLE);
                    }
                    // With fewer than three apps, the first two tiles are each given a fixed 32%
                    // of the screen width instead of the layout's own width.
                    if (Share.al_app_center_home_data.get(position-1).getSub_category().size() < 3){
                        Log.e("sdsdsd", "sdfasda");
                        holder.view1.setLayoutParams(new LinearLayout.LayoutParams((int) (Share.screenWidth * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT));
                        holder.view2.setLayoutParams(new LinearLayout.LayoutParams((int) (Share.screenWidth * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }

            }else {
                holder.ll_body1.setVisibility(View.VISIBLE);
                holder.ll_body.setVisibility(View.GONE);


                // Row 1 of a category shows its first three apps as tiles; rows from 2 on show one
                // app each in the horizontal view.
                if(position == 1){
                    holder.viewHorizontal.setVisibility(View.GONE);
                    holder.ll_firstrow.setVisibility(View.VISIBLE);

                    for(int i = 0; i < Share.al_app_center_data.size() ; i++){
                        CategoryModel model = Share.al_app_center_data.get(i);
                        if(model.getName().equalsIgnoreCase(categoryName)){
                            for(int j = 0; j < model.getSub_category().size(); j++){
                                SubCatModel model1 = model.getSub_category().get(j);
                                if (j == 0){
                                    SetSingleItem(holder.view11,model1);
                                    holder.view22.setVisibility(View.GONE);
                                    holder.view33.setVisibility(View.GONE);
                                }
                                else if (j== 1){
                                    SetSingleItem(holder.view22,model1);
                                    holder.view22.setVisibility(View.VISIBLE);
                                }
                                else if (j== 2){
                                    SetSingleItem(holder.view33,model1);
                                    holder.view33.setVisibility(View.VISIBLE);
                                }

                                // Same rule as the Home rows: with fewer than three apps, the
                                // first two tiles are each 32% of the screen width.
                                if (model.getSub_category().size() < 3){
                                    holder.view11.setLayoutParams(new LinearLayout.LayoutParams((int) (Share.screenWidth * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT));
                                    holder.view22.setLayoutParams(new LinearLayout.LayoutParams((int) (Share.screenWidth * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }
                    }
                }else {
                    // Later rows hide the first-row tiles and reuse the single horizontal view.
                    holder.viewHorizontal.setVisibility(View.VISIBLE);
                    holder.ll_firstrow.setVisibility(View.GONE);
                    for(int i = 0; i < Share.al_app_center_data.size() ; i++){
                        CategoryModel model = Share.al_app_center_data.get(i);
                        if(model.getName().equalsIgnoreCase(categoryName)){
                            // Row p shows the app at index p + 1, since rows 0 and 1 cover the
                            // header and apps 0 to 2. For example, with 5 apps, row 2 shows index
                            // 3 and row 3 shows index 4, and the guard requires the size to exceed
                            // p + 1.
                            if(model.getSub_category().size() > position+1){
                                 for(int j = 3; j < model.getSub_category().size(); j++){
                                    SubCatModel model1 = model.getSub_category().get(position+1);
                                    SetSingleHoriItem(holder.viewHorizontal, model1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // There is a single view type, so every row inflates rcv_layout, and onBindViewHolder
        // chooses which parts are shown.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_layout, parent, false);
        return new MyViewHolder(itemView);
    }
}
