/*
 * Shows a list of photos full screen in a swipeable pager of zoomable views, with a row of dot
 * indicators when there are two or more. onCreate reads the URL list and start page from the
 * intent and builds the indicators once. Each onResume rebuilds every page view and a new adapter
 * after a short delay. onPageSelected keeps currentPage and the indicator flags in step, so the
 * rebuilt pager returns to the same page.
 */
package com.alvator.alvator.photopicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.PhotoIndicaterAdapter;
import com.alvator.alvator.bean.IndicaterBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.transform.JpegDownsample;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetail extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ZoomPagerAdapter pagerAdapter;
    private List<String> photoUrls=new ArrayList<>();
    /**
     * Start page from the intent, then the page last selected; the adapter rebuilt in onResume
     * returns to it.
     */
    private int currentPage;
    private RecyclerView indicatorList;
    private PhotoIndicaterAdapter indicatorAdapter;
    /**
     * Created only when there are at least two photos, with one entry per photo.
     */
    private List<IndicaterBean> indicators;
    private List<ZoomView> zoomViews = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // The list extra replaces the field's empty list; start always puts it.
        photoUrls = getIntent().getStringArrayListExtra("photo_detail_list");
        currentPage = getIntent().getIntExtra("photo_current_page", 0);
    }

    /**
     * For example, 3 photos with current page 1 give flags off, on, off. With 0 or 1 photos, no
     * indicator list or adapter is set.
     */
    private void initIndicators(int photoCounts, int currentPager) {
        if (photoCounts > 1) {
            IndicaterBean bean;
            indicators = new ArrayList<>();
            for (int i = 0; i < photoCounts; i++) {
                bean = new IndicaterBean();
                if (i == currentPager) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
                indicators.add(bean);
            }
            indicatorAdapter = new PhotoIndicaterAdapter(indicators, this, R.drawable.icon_indicater_select, R.drawable.icon_indicater);
            indicatorList.setAdapter(indicatorAdapter);
        }

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photo_detail_vp);
        indicatorList = (RecyclerView) findViewById(R.id.photo_detail_indicater);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        indicatorList.setLayoutManager(manager);
        initIndicators(photoUrls.size(), currentPage);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views and adapter are rebuilt 80 ms after every onResume, and the pager returns to
        // currentPage, the page last shown, each time.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every view is made fresh, so Glide loads the images again on each resume.
                zoomViews = createZoomViews(PhotoDetail.this, photoUrls);
                pagerAdapter = new ZoomPagerAdapter(PhotoDetail.this, zoomViews);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPage);
            }
        }, 80);

    }

    /**
     * currentPosition is the page shown first and the indicator marked first.
     */
    public static void start(boolean isUrl, Context context, ArrayList<String> photoUrls, int currentPosition) {
        Intent intent = new Intent(context, PhotoDetail.class);
        intent.putStringArrayListExtra("photo_detail_list", photoUrls);
        intent.putExtra("photo_is_url", isUrl);
        intent.putExtra("photo_current_page", currentPosition);
        context.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so a later rebuild in onResume returns to this page; after the loop exactly one
        // indicator is flagged.
        currentPage = position;
        for (int i = 0; i < indicators.size(); i++) {
            if (i == position) {
                indicators.get(i).setSelected(true);
            } else {
                indicators.get(i).setSelected(false);
            }
        }
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Null or empty input gives an empty list, so the adapter shows no pages. Each view shows a
     * placeholder while loading and gets the JpegDownsample transform; Glide.with(this) ties the
     * loads to this activity's lifecycle.
     */
    private List<ZoomView> createZoomViews(Context context, List<String> photoUrls) {
        List<ZoomView> zoomViews = new ArrayList<>();
        if (photoUrls == null || photoUrls.size() == 0) {
            return zoomViews;
        }
        for (String url : photoUrls) {
            ZoomView imageView = new ZoomView(context);
            Glide.with(this).load(url).placeholder(R.drawable.zwt)
                    .transform(new JpegDownsample(context, url))
                    .crossFade().into(imageView);
            zoomViews.add(imageView);
        }
        return zoomViews;
    }

    /**
     * Serves prebuilt views, and each page's key object is its ZoomView itself. So
     * isViewFromObject compares identity, instantiateItem adds the stored view, and destroyItem
     * removes it, which frees it to be added again when the page returns.
     */
    private class ZoomPagerAdapter extends PagerAdapter {
        private Context context;
        private List<ZoomView> views;

        public ZoomPagerAdapter(Context context, List<ZoomView> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomView zoomView = views.get(position);
            container.addView(zoomView);
            return zoomView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ZoomView) object);
        }


    }
}
