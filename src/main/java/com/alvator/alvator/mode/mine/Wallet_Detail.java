/*
 * Shows three fragment pages in a ViewPager under three text tabs and a sliding indicator bar one
 * third of the screen wide. Tabs and swipes stay in step through currentPage: tapping a tab
 * recolours it and moves the pager, while onPageSelected records the page and recolours the
 * matching tab. onPageScrolled moves the indicator's left margin in proportion to the drag, using
 * currentPage to tell a forward drag from a backward one. Page order is fixed by initFragments: 0
 * holds Detail_OutIn, 1 Detail_In and 2 Detail_Out.
 */
package com.alvator.alvator.mode.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Wallet_Detail extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView inTab,outTab,outInTab;
    private LinearLayout indicator,container;
    /**
     * Page list given to FragmentAdapter; its order is the page index that onClick and
     * onPageSelected rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Last page reported by onPageSelected, starting at 0; onPageScrolled needs it because
     * position alone does not show which way the drag goes.
     */
    private int currentPage = 0;
    private Detail_In inFragment;
    private Detail_Out outFragment;
    private Detail_OutIn outInFragment;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private FragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail_plus);
        initView();
    }


    private void initView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels, captured once; the indicator width and every margin are derived
        // from it.
        final int screenWidth = metrics.widthPixels;
        backButton = (ImageView) findViewById(R.id.title_back);
        outInTab = (TextView)findViewById(R.id.detail_out_in);
        inTab = (TextView)findViewById(R.id.detail_in);
        outTab = (TextView)findViewById(R.id.detail_out);
        viewPager = (ViewPager)findViewById(R.id.detail_vp);
        backButton.setOnClickListener(this);
        outInTab.setOnClickListener(this);
        outTab.setOnClickListener(this);
        inTab.setOnClickListener(this);
        // Fills the list before FragmentAdapter receives it below.
        initFragments();
        container = (LinearLayout) findViewById(R.id.detail_container);
        int height = AppUtils.getViewHeight(container);
        int vpHeight = (int) (height * 1.8);

        indicator = (LinearLayout) findViewById(R.id.detail_indicater);
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // Example: at width 1080 the bar is 360 px wide, and each page index moves its left margin
        // by another 360 px.
        indicatorParams.width = screenWidth / 3;
        indicator.setLayoutParams(indicatorParams);


        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentAdapter(fragmentManager,fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 matches currentPage's initial value, so the indicator starts at margin 0.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                // position is the leftmost visible page and positionOffset its offset from 0 to 1.
                // At width 1080: currentPage 0, position 0, positionOffset 0.5 gives
                // 0 + 1080*0.5/3 = 180. currentPage 1, position 0, positionOffset 0.25
                // gives 360 - 270 = 90.
                if (currentPage == 0 && position ==0){
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (screenWidth * positionOffset) / 3);
                } else if (currentPage == 1 && position == 0){
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (positionOffset - 1) * screenWidth / 3);
                } else if(currentPage == 1 && position ==1){
                    // Forward drag from page 1: offset 0.5 at width 1080 gives 360 + 180 = 540,
                    // the same point a backward drag from page 2 reaches.
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (screenWidth * positionOffset) / 3);
                } else if(currentPage == 2 && position ==1){
                    // Backward drag: positionOffset - 1 is negative, e.g. currentPage 2, position
                    // 1, offset 0.5 at width 1080 gives 720 - 180 = 540.
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (positionOffset-1) * screenWidth / 3);
                } else if(currentPage == 2 && position ==2){
                    // screenWidth/3 is integer division, so at width 1000 page 2 starts at 666
                    // while the drag term is not rounded until the final cast.
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (screenWidth * positionOffset) / 3);
                } else if(currentPage == 3 && position ==2){
                    params.leftMargin = (int) (screenWidth/3 * currentPage + (positionOffset-1) * screenWidth / 3);
                }
                //改变引导条的位置
                indicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // The recorded page is what onPageScrolled reads on the next drag.
                currentPage = position;
                // All tabs go back to black first so only the selected one ends up blue.
                resetTabColors();
                switch (position){
                    case 0:
                        highlightTab(outInTab);
                        break;
                    case 1:
                        highlightTab(inTab);
                        break;
                    case 2:
                        highlightTab(outTab);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initFragments() {
        // Creates each fragment only if absent, but every call appends all three again; initView
        // is the only caller.
        if (outInFragment ==null)
            outInFragment = new Detail_OutIn();
        if (inFragment ==null)
            inFragment = new Detail_In();
        if (outFragment ==null)
            outFragment = new Detail_Out();
        fragments.add(outInFragment);
        fragments.add(inFragment);
        fragments.add(outFragment);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.detail_in:
                // The colour is set here as well as in onPageSelected, which setCurrentItem fires
                // when the page actually changes.
                resetTabColors();
                highlightTab(inTab);
                viewPager.setCurrentItem(1);
                break;
            case R.id.detail_out:
                resetTabColors();
                highlightTab(outTab);
                viewPager.setCurrentItem(2);
                break;
            case R.id.detail_out_in:
                resetTabColors();
                highlightTab(outInTab);
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Sets all three tabs to the unselected black; highlightTab then marks one of them.
     */
    private void resetTabColors(){
        outInTab.setTextColor(getResources().getColor(R.color.text_color_black));
        outTab.setTextColor(getResources().getColor(R.color.text_color_black));
        inTab.setTextColor(getResources().getColor(R.color.text_color_black));
    }

    /**
     * Marks the selected tab blue; call it after resetTabColors so no other tab stays blue.
     */
    private void highlightTab(TextView tv){
        tv.setTextColor(getResources().getColor(R.color.text_color_blue));
    }

}
