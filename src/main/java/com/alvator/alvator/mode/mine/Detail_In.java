/*
 * Fragment that lists the user's wallet stream entries for the status returned by streamStatus(),
 * loading them lazily the first time it is both created and visible. The root view is inflated
 * once and reused across onCreateView calls. setUserVisibleHint and onActivityCreated each start
 * the first load, and whichever one sees both a built view and a visible fragment makes the
 * request; needsLoad then stops further automatic loads. After that, only a pull refresh reloads
 * the list, which is cleared and refilled in place for the adapter.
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
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class Detail_In extends BaseFragment implements OnLoadMoreListener, OnRefreshListener  {
    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private WalletDetailAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is changed in place and never reassigned.
     */
    private List<WalletDetailBean.DataBean> walletDetails=new ArrayList<>();
    private UserSession userManager;//通过它来得到用户的信息
    /**
     * viewCreated and visibleToUser each start false, and nothing shown here resets them once they
     * become true; a load starts only when both are true and needsLoad is still set.
     */
    private boolean viewCreated;
    private boolean needsLoad = true;
    private boolean visibleToUser=false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, and the session stored, only on the first call; later calls hand
        // back the same view, so any scroll position and list contents are kept.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_detail_out_in, container, false);
            initViews(rootView);
            userManager = UserSession.getInstance(getActivity());
            viewCreated=true;
            Logger.info("test","fragment is created");
        }else{
            // A view can have only one parent, and adding it again without this removal throws
            // IllegalStateException.
            ViewGroup parent=(ViewGroup)rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("test","isVisibleToUser:"+isVisibleToUser);
        // The hint may arrive before the view exists. In that case only visibleToUser is recorded,
        // and onActivityCreated makes the request later.
        if(isVisibleToUser){
            visibleToUser=true;
            if(viewCreated && needsLoad){
                requestDetails(true);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment was already marked visible before its view was built.
        if(viewCreated && this.visibleToUser && needsLoad){
            requestDetails(true);
        }
    }

    private void initViews(View view) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.out_in_swipeToLoad);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // The listener is attached but load more is disabled, so onLoadMore only matters if it is
        // turned on elsewhere; then it just stops the indicator.
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WalletDetailAdapter(walletDetails, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /*
    * 下拉刷新*/
    @Override
    public void onRefresh() {
            requestDetails(false);
    }

    @Override
    public void onLoadMore() {
        swipeLayout.setLoadingMore(false);
    }



    /** The stream's status parameter: 2, the money that came in. */
    protected int streamStatus() {
        return 2;
    }

    private void requestDetails(boolean show){
        // Cleared before the request is sent, so a failed load does not trigger another automatic
        // load; pull-to-refresh still works.
        needsLoad=false;
        ApiService apiService=RetrofitClient.getInstance().create(ApiService.class);
        // userManager is set in onCreateView, and both automatic paths require viewCreated, so the
        // session exists before this line runs.
        Observable<WalletDetailBean> call=apiService.queryWalletStream(AppUtils.encodeToken(userManager.token),streamStatus());
        RequestExecutor<WalletDetailBean> executor=new RequestExecutor<>();
        // The host activity is cast to BaseActivity, so this fragment has to be placed in a
        // BaseActivity.
        executor.requestWithLoading(show, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onError(Throwable e) {
                finishRefresh();
                UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.request_error);
                Logger.info("what",e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                finishRefresh();
                WalletDetailBean bean= (WalletDetailBean) o;
                if(bean.getCode()==0){
                    // The list is cleared before the null check, so a success with null data
                    // empties the list rather than keeping old entries.
                    walletDetails.clear();
                    if(bean.getData()!=null){
                        walletDetails.addAll(bean.getData());
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // For a non-zero code the server's message is shown as a toast and the current
                    // list stays as it was.
                    UiUtils.showToast(getActivity().getApplicationContext(),bean.getMsg());
                }
            }
        });
    }

    /**
     * Called first in both callbacks, so both the refresh and the load-more indicators stop.
     */
    private void finishRefresh(){
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }

}
