/*
 * Shows one building's floors in a vertical list and passes taps on to its OnFloorSelectListener.
 * The floors list is created once and filled by setFloors, which may run before onCreateView. The
 * adapter is built over that same list, so floors set earlier still appear. Taps carry only the
 * row position.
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
import com.alvator.alvator.adapter.FloorAdapter;
import com.alvator.alvator.bean.FloorBean;
import com.alvator.alvator.mvpbase.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Last page of AddressThreeMove: lists one building's floors and reports taps to
 * OnFloorSelectListener as row positions.
 */
public class FloorFragment extends BaseFragment implements FloorAdapter.FloorClickListener
{
    private FloorAdapter adapter;
    private List<FloorBean> floors = new ArrayList<>();
    private OnFloorSelectListener listener;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Shares the fragment_build layout and its recycler id with the other address pages.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_build, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.address_build_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FloorAdapter(floors, getActivity());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** Copies the entries, as BuildFragment does. */
    public void setFloors(List<FloorBean> floors)
    {
        this.floors.clear();
        this.floors.addAll(floors);
        // Before onCreateView there is no adapter; the entries are still kept and shown once the
        // adapter is built over this list.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onFloorSelect(int position)
    {
        // The position indexes the list from the last setFloors call, so the receiver has to read
        // it against that same list.
        listener.onFloorSelect(position);
    }

    public void setOnFloorSelectListener(OnFloorSelectListener listener)
    {
        this.listener = listener;
    }

    public interface OnFloorSelectListener
    {
        void onFloorSelect(int position);
    }
}
