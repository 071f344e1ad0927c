/*
 * Lists the wallet stream one month per request and loads the first month only when the page has
 * both been created and become visible. setUserVisibleHint and onActivityCreated check the same
 * three flags, so whichever runs last starts the single initial load. requestDetails picks the
 * month: the current one for the first load and for refresh, or the month before listedMonth for
 * load more. Results replace or extend the list, and listedMonth moves only after a successful
 * reply.
 */
package com.alvator.alvator.mode.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.WalletDetailAdapter;
import com.alvator.alvator.bean.WalletDetailBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * 全部: the whole wallet stream, in and out, month by month from queryWalletStreamByDate (date
 * yyyy-MM). It loads lazily like Detail_In; refresh lists the current month again and each load
 * more appends the month before the last one listed.
 */
public class Detail_OutIn extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Kept across onCreateView calls, so the views, adapter and loaded rows survive when the
     * fragment's view is created again.
     */
    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    private WalletDetailAdapter adapter;
    private List<WalletDetailBean.DataBean> walletDetails = new ArrayList<>();
    private UserSession userManager;
    private boolean viewCreated;
    /**
     * Cleared when the first request starts, so later visibility changes do not reload.
     */
    private boolean needsLoad = true;
    private boolean visibleToUser = false;
    /** The earliest month listed so far. */
    private Calendar listedMonth = Calendar.getInstance();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_out_in, container, false);
            initViews(rootView);
            userManager = UserSession.getInstance(getActivity());
            viewCreated = true;
        } else {
            // A reused view may still be attached to its old parent, and a view can have only one
            // parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            // The hint can arrive before the view exists; in that case onActivityCreated starts
            // the load instead.
            if (viewCreated && needsLoad) {
                requestDetails(true, false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewCreated && visibleToUser && needsLoad) {
            requestDetails(true, false);
        }
    }

    private void initViews(View view) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.out_in_swipeToLoad);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WalletDetailAdapter(walletDetails, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        requestDetails(false, false);
    }

    @Override
    public void onLoadMore() {
        requestDetails(false, true);
    }

    private void requestDetails(boolean show, final boolean more) {
        needsLoad = false;
        // Defaults to the current month; only load more steps back from the earliest month listed.
        final Calendar month = Calendar.getInstance();
        if (more) {
            month.setTime(listedMonth.getTime());
            // Calendar.add also changes the year: if the earliest listed month is 01, this gives
            // month 12 of the year before.
            month.add(Calendar.MONTH, -1);
        }
        // The server takes the month as the year and the two-digit month joined by a dash.
        String date = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime());
        ApiService apiService = RetrofitClient.getInstance().create(ApiService.class);
        Observable<WalletDetailBean> call = apiService.queryWalletStreamByDate(AppUtils.encodeToken(userManager.token), date);
        // The show flag is true only for the initial load; refresh and load more pass false.
        new RequestExecutor<WalletDetailBean>().requestWithLoading(show, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onError(Throwable e) {
                // The swipe state is ended first on every path, so a failed or refused request
                // still releases the pull.
                finishRefresh();
                UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.request_error);
            }

            @Override
            public void onSuccess(Object o) {
                finishRefresh();
                WalletDetailBean bean = (WalletDetailBean) o;
                if (bean.getCode() == 0) {
                    // listedMonth moves only on code 0, so a failed load more asks for the same
                    // month next time. An empty month still moves it, so the next load more goes
                    // one month further back.
                    listedMonth = month;
                    if (!more) {
                        // A refresh replaces the list; load more appends the older month below the
                        // rows already listed.
                        walletDetails.clear();
                    }
                    if (bean.getData() != null) {
                        walletDetails.addAll(bean.getData());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    UiUtils.showToast(getActivity().getApplicationContext(), bean.getMsg());
                }
            }
        });
    }

    /**
     * Only an active state is cleared, so this works after a refresh or after a load more.
     */
    private void finishRefresh() {
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }
}
