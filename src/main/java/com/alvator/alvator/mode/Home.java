/*
 * Builds the home tab. One banner request fills the banners, the laundry categories, the service
 * sites and the current orders. A second request lists the opening cities, and picking a city
 * fills a grid with its schools. onCreateView wires the views and asks for the cities once, while
 * onResume repeats the banner request on every return. The city and school lists are final and
 * shared with their adapters, so each answer clears and refills them in place and then notifies
 * the adapter; loading the cities selects the first one, which fetches its schools.
 */
package com.alvator.alvator.mode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.VerticalViewPager;
import com.alvator.alvator.adapter.BannerPagerAdapter;
import com.alvator.alvator.adapter.LaundryGoodsAdapter;
import com.alvator.alvator.adapter.LaundryOrderPagerAdapter;
import com.alvator.alvator.adapter.LaundryTypeAdapter;
import com.alvator.alvator.adapter.LocationAdapter;
import com.alvator.alvator.adapter.OpeningCityAdapter;
import com.alvator.alvator.bean.BannerInfo;
import com.alvator.alvator.bean.LaundryOrderBean;
import com.alvator.alvator.bean.LocationBean;
import com.alvator.alvator.bean.OpenCityBean;
import com.alvator.alvator.bean.OpeningCityBean;
import com.alvator.alvator.bean.SiteInfoBean;
import com.alvator.alvator.mode.laundry.GoodsInfo;
import com.alvator.alvator.mode.laundry.OrderStatusConfirm;
import com.alvator.alvator.mode.laundry.OrderStatusUnConfirm;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 首页：轮播图、洗衣分类、服务站点、当前订单、开通城市及其学校
 */
public class Home extends BaseFragment implements LaundryTypeAdapter.LaundryTypeListener, OpeningCityAdapter.OpeningCityListener {
    private ViewPager bannerPager;
    private VerticalViewPager orderPager;
    private RecyclerView goodsList, siteList, schoolList;
    /**
     * Set by showHome, so it is null until the first banner answer; onItemClick indexes into it.
     */
    private List<SiteInfoBean> sites;
    /**
     * Final and held by cityAdapter; it has to be changed in place, because a new list would never
     * reach the adapter.
     */
    private final List<OpenCityBean> cities = new ArrayList<>();
    /**
     * Held by schoolAdapter the same way, so it is cleared and refilled rather than replaced.
     */
    private final List<LocationBean.DataBean.SchoolBean> schools = new ArrayList<>();
    private OpeningCityAdapter cityAdapter;
    private LocationAdapter schoolAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager adds the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
        bannerPager = (ViewPager) view.findViewById(R.id.home_banner);
        orderPager = (VerticalViewPager) view.findViewById(R.id.home_orders);
        goodsList = (RecyclerView) view.findViewById(R.id.home_goods);
        siteList = (RecyclerView) view.findViewById(R.id.home_sites);
        siteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView cityList = (RecyclerView) view.findViewById(R.id.home_cities);
        cityList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cityAdapter = new OpeningCityAdapter(cities, getActivity());
        cityAdapter.setListener(this);
        cityList.setAdapter(cityAdapter);
        schoolList = (RecyclerView) view.findViewById(R.id.home_schools);
        // Schools are laid out in two columns.
        schoolList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        schoolAdapter = new LocationAdapter(getActivity(), schools);
        schoolList.setAdapter(schoolAdapter);
        // Cities load only once per view; the school grid fills from the first city's answer.
        queryOpeningCities();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so the current orders follow a sign-in or a new order.
        queryHome();
    }

    private void queryHome() {
        // The token is read fresh on each call, so a sign-in between two resumes is picked up.
        String token = UserSession.getInstance(getActivity().getApplicationContext()).token;
        Observable<BannerInfo> call = RetrofitClient.getInstance().create(ApiService.class).queryBanners(AppUtils.encodeToken(token), 1);
        // The cast requires the host activity to be a BaseActivity; results come back through the
        // listener below.
        new RequestExecutor<BannerInfo>().request((BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                BannerInfo info = (BannerInfo) o;
                // Code 0 is the only success; any other code shows the returned message and leaves
                // the current content as it is.
                if (info.getCode() == 0) {
                    showHome(info.getData());
                } else {
                    UiUtils.showToast(getActivity(), info.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getActivity(), R.string.request_error);
            }
        });
    }

    private void showHome(BannerInfo.DataBean data) {
        List<View> banners = new ArrayList<>();
        // One ImageView per banner; Glide shows the placeholder until the image has loaded.
        for (BannerInfo.DataBean.BannerBean banner : data.getBanner()) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getActivity()).load(banner.getSrc()).placeholder(R.drawable.xzwt).into(image);
            banners.add(image);
        }
        // Both pagers map positions by modulo of their list's size, so an empty list gets no adapter.
        if (!banners.isEmpty()) {
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(banners, getActivity());
            bannerAdapter.setClickListener(new BannerPagerAdapter.BannerClickListener() {
                @Override
                public void onPageClick(int position) {
                    // A banner names no page to open.
                }
            });
            bannerPager.setAdapter(bannerAdapter);
        }
        // Exactly three categories fill one row of three columns; any other count, such as 1, 2 or
        // 4, uses two columns.
        goodsList.setLayoutManager(new GridLayoutManager(getActivity(), data.getCategory().size() == 3 ? 3 : 2));
        LaundryGoodsAdapter goodsAdapter = new LaundryGoodsAdapter(data.getCategory(), getActivity());
        goodsAdapter.setListener(new LaundryGoodsAdapter.LaundryGoodsListener() {
            @Override
            public void onItemClick(int position) {
                // Hands GoodsInfo the tapped grid position, not a category id.
                GoodsInfo.start(getActivity(), position);
            }
        });
        goodsList.setAdapter(goodsAdapter);
        // Kept in a field so onItemClick indexes into the same list the site adapter shows.
        sites = data.getSite();
        LaundryTypeAdapter siteAdapter = new LaundryTypeAdapter(sites, getActivity());
        siteAdapter.setListener(this);
        siteList.setAdapter(siteAdapter);
        // final so the click listener below can read it to pick the order that was tapped.
        final List<LaundryOrderBean> orders = data.getOrder();
        // Hidden when there are no orders; otherwise a fresh adapter replaces the old one on every
        // resume.
        orderPager.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
        if (!orders.isEmpty()) {
            LaundryOrderPagerAdapter orderAdapter = new LaundryOrderPagerAdapter(orders, getActivity());
            orderAdapter.setListener(new LaundryOrderPagerAdapter.LaundryOrderListener() {
                @Override
                public void onPageClick(int position) {
                    // As an order row in the lists: status 20 opens OrderStatusUnConfirm, any other OrderStatusConfirm.
                    if (orders.get(position).getOrder_status() == 20) {
                        OrderStatusUnConfirm.start(getActivity(), orders.get(position).getOrder_id());
                    } else {
                        OrderStatusConfirm.start(getActivity(), orders.get(position).getOrder_id());
                    }
                }
            });
            orderPager.setAdapter(orderAdapter);
        }
    }

    /** A site's phone icon: dials the site. */
    @Override
    public void onItemClick(int position) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // press call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sites.get(position).getPhone())));
    }

    private void queryOpeningCities() {
        String token = UserSession.getInstance(getActivity().getApplicationContext()).token;
        Observable<OpeningCityBean> call = RetrofitClient.getInstance().create(ApiService.class).queryOpeningCities(AppUtils.encodeToken(token));
        new RequestExecutor<OpeningCityBean>().request((BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                OpeningCityBean bean = (OpeningCityBean) o;
                if (bean.getCode() != 0) {
                    UiUtils.showToast(getActivity(), bean.getMsg());
                    return;
                }
                // Cleared first, so a repeated answer cannot add the same chips twice.
                cities.clear();
                for (String name : bean.getData()) {
                    OpenCityBean city = new OpenCityBean();
                    city.setCityName(name);
                    cities.add(city);
                }
                cityAdapter.notifyDataSetChanged();
                // Selecting the first city keeps the school grid from staying empty; with no
                // cities, no school request is made.
                if (!cities.isEmpty()) {
                    onCityClick(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows a general error and leaves the lists as they were.
                UiUtils.showToastResource(getActivity(), R.string.request_error);
            }
        });
    }

    /** A city chip: marks it selected and lists its schools. */
    @Override
    public void onCityClick(int position) {
        // Exactly one city ends up selected: index i is set true only when it equals position.
        for (int i = 0; i < cities.size(); i++) {
            cities.get(i).setSelect(i == position);
        }
        cityAdapter.notifyDataSetChanged();
        String token = UserSession.getInstance(getActivity().getApplicationContext()).token;
        // Schools are requested by the city's name, not by an id.
        Observable<LocationBean> call = RetrofitClient.getInstance().create(ApiService.class)
                .queryLocation(AppUtils.encodeToken(token), cities.get(position).getCityName());
        new RequestExecutor<LocationBean>().request((BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                LocationBean bean = (LocationBean) o;
                if (bean.getCode() != 0) {
                    UiUtils.showToast(getActivity(), bean.getMsg());
                    return;
                }
                // Refilled in the list the adapter holds, and then the adapter is notified.
                schools.clear();
                schools.addAll(bean.getData().getSchool());
                schoolAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getActivity(), R.string.request_error);
            }
        });
    }
}
