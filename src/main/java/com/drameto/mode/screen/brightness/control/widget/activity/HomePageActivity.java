/*
 * Builds the app-centre pager from the catalogue that SplashHomeActivity left in Share. The Home
 * page comes first, then one CommonFragment per category. Each CommonFragment gets its category
 * name twice: as the "id" argument and as its title. Fragments and titles sit in two parallel
 * lists, so index n of one always matches index n of the other, and the pager reads both by
 * position. Share.selected_tab follows the page on screen, starting at 0.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.fragement.CommonFragment;
import com.drameto.mode.screen.brightness.control.widget.fragement.HomeFragment;
import com.drameto.mode.screen.brightness.control.widget.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-centre page: a "Home" tab, then one tab per category of Share.al_app_center_data.
 */
public class HomePageActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and handed to the pager as is; getItem returns these instances rather
     * than making new ones.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        fragments.add(HomeFragment.getInstance(0));
        titles.add("Home");
        // An empty catalogue leaves only the Home entry, so the pager then holds a single page.
        for (CategoryModel category : Share.al_app_center_data) {
            CommonFragment fragment = new CommonFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", category.getName());
            fragment.setArguments(bundle);
            fragment.setTitle(category.getName());
            fragments.add(fragment);
            titles.add(category.getName());
        }
        Share.selected_tab = 0;
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages off screen stay below the resumed
        // state; only the visible page is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps Share.selected_tab equal to the page index, for example 1 after a swipe to
                // the first category.
                Share.selected_tab = position;
            }
        });
    }

    /**
     * The menu finished itself when it opened this page, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Splash_MenuActivity.class));
        finish();
    }
}
