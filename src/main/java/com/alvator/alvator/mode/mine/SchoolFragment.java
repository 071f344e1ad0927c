/*
 * Lists the schools and passes tapped positions on to its SchoolSelectListener. Each school is
 * copied into a new row object that holds its name and select flag, because the adapter shows rows
 * of that type. setSchools may run before onCreateView, and the adapter is built over the same
 * rows list.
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

/**
 * First page of AddressThreeMove: lists the schools and reports taps to SchoolSelectListener as
 * row positions. SchoolAdapter shows a row's name and select flag, so each school is handed to
 * it as one row holding its name and flag.
 */
public class SchoolFragment extends BaseFragment implements SchoolAdapter.SchoolSelectListener
{
    private SchoolAdapter adapter;
    /**
     * Rebuilt from scratch on each setSchools call; these are copies, so a later change to a
     * school shows only after setSchools runs again.
     */
    private List<SchoolBean.DataBeanX.DataBean> rows = new ArrayList<>();
    private SchoolSelectListener listener;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_build, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.address_build_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SchoolAdapter(rows, getActivity());
        adapter.setSchoolSelectListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setSchools(List<SchoolBean.DataBeanX> schools)
    {
        // Clearing first makes a repeated call replace the rows rather than append to them.
        rows.clear();
        for (SchoolBean.DataBeanX school : schools)
        {
            SchoolBean.DataBeanX.DataBean row = new SchoolBean.DataBeanX.DataBean();
            // The school name goes into the building field because that is the field the adapter
            // shows as the row's name.
            row.setBuilding(school.getSchool());
            // Copying the flag lets the adapter highlight the school that is currently selected.
            row.setSelect(school.isSelect());
            rows.add(row);
        }
        // Before onCreateView there is no adapter yet; the rows are still kept for it.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSchoolSelect(int position)
    {
        // The position follows the order of the schools list last given to setSchools.
        listener.onSchoolSelected(position);
    }

    public void setListener(SchoolSelectListener listener)
    {
        this.listener = listener;
    }

    public interface SchoolSelectListener
    {
        void onSchoolSelected(int position);
    }
}
