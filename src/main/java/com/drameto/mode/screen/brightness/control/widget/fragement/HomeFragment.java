/*
 * Shows the same single-column list layout as CommonFragment, but always asks MyAdapter for its
 * "Home" items instead of reading an id argument. New instances come from getInstance, which
 * stores the position both in the fragment's arguments and in the shared Share.position field. The
 * view is inflated in onCreateView and wired in onViewCreated, where the list is looked up, filled
 * and then made visible, in that order.
 */
package com.drameto.mode.screen.brightness.control.widget.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.adapter.MyAdapter;
import com.drameto.mode.screen.brightness.control.widget.common.Share;

public class HomeFragment extends Fragment {
    private RecyclerView ll_main;

    private int position;

    /**
     * Writing Share.position is a side effect of every call, so the position passed in the most
     * recent call is the value that other code reading Share sees.
     */
    public static Fragment getInstance(int position) {
        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        Share.position = position;
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setContentView() {
        ll_main.setVisibility(View.VISIBLE);
    }

    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup has to come first because both getData and setContentView use ll_main.
        ll_main = view.findViewById(R.id.ll_main);
        getData();
        setContentView();
    }

    /**
     * A span count of 1 gives a single column. The fixed "Home" key selects the adapter's items
     * here in place of a per-tab id.
     */
    public void getData() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        ll_main.setLayoutManager(gridLayoutManager);
        MyAdapter menuAdapter = new MyAdapter(getActivity().getApplicationContext(), "Home");
        ll_main.setAdapter(menuAdapter);
    }
}
