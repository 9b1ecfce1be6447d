/*
 * Shows a single-column list whose items MyAdapter chooses from an "id" string that the fragment
 * reads from its arguments. When the view is built, the layout is inflated, the id is read, the
 * list view is looked up and then filled. getData depends on findView having run first. onCreate
 * only logs the tab index held in the shared Share state.
 */
package com.drameto.mode.screen.brightness.control.widget.fragement;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.adapter.MyAdapter;
import com.drameto.mode.screen.brightness.control.widget.common.Share;

public class CommonFragment extends Fragment {

    private String title;
    private RecyclerView ll_main;
    public String id;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("id", "id" + Share.selected_tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // The creator must put an "id" string into the arguments before the view is built. It is
        // kept in a public field so getData can hand it to the adapter.
        id = getArguments().getString("id");
        findView(view);
        initAction();
        getData();
        return view;
    }

    private void findView(View view) {
        ll_main = view.findViewById(R.id.ll_main);
    }

    private void initAction() {

    }

    /**
     * A GridLayoutManager with a span count of 1 lays items out in one column, so the grid behaves
     * as a vertical list. The adapter receives the application context rather than the activity.
     */
    public void getData() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        ll_main.setLayoutManager(gridLayoutManager);
        MyAdapter menuAdapter = new MyAdapter(getActivity().getApplicationContext(), id);
        ll_main.setAdapter(menuAdapter);
    }
}
