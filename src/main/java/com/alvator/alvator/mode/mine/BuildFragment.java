/*
 * Shows the chosen school's buildings in a RecyclerView, reusing SchoolAdapter, and passes a
 * tapped position up to the BuildSelectListener. The host pushes data through setBuildings, which
 * may run before the view exists.
 */
package com.alvator.alvator.mode.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvator.alvator.R;
import com.alvator.alvator.adapter.SchoolAdapter;
import com.alvator.alvator.bean.SchoolBean;
import com.alvator.alvator.mvpbase.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BuildFragment extends BaseFragment implements SchoolAdapter.SchoolSelectListener
{
    private RecyclerView recyclerView;
    private SchoolAdapter adapter;

    /**
     * setBuildings replaces this list's contents in place, so the adapter built from it sees each
     * update.
     */
    private List<SchoolBean.DataBeanX.DataBean> buildings = new ArrayList<>();

    private BuildSelectListener listener;

    /**
     * Set once onCreateView has built the adapter; before that, setBuildings only fills the list
     * and initViews picks it up.
     */
    private boolean isInit = false;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_build, container, false);
        initViews(view);
        isInit = true;
        return view;
    }

    private void initViews(View view)
    {
        recyclerView = view.findViewById(R.id.address_build_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SchoolAdapter(buildings, getActivity());
        adapter.setSchoolSelectListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setBuildings(List<SchoolBean.DataBeanX.DataBean> buildings)
    {
        this.buildings.clear();
        this.buildings.addAll(buildings);
        if (isInit)
            adapter.notifyDataSetChanged();
    }

    /**
     * Forwards the adapter's callback. setOnBuildSelectListener must have been called first,
     * because listener is used with no null check.
     */
    @Override
    public void onSchoolSelect(int position)
    {
        listener.onBuildSelected(position);
    }

    public void setOnBuildSelectListener(BuildSelectListener listener)
    {
        this.listener = listener;
    }

    public interface BuildSelectListener
    {
        void onBuildSelected(int position);
    }
}
