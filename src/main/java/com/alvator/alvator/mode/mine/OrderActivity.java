/*
 * Shows orders on four swipeable pages (all, wait, ing, complete), with a tab row and a sliding
 * indicator a quarter of the screen wide. launch puts the starting page index in the intent,
 * onCreate reads it before building the views, and initViews ends by moving the pager to that
 * page. Swipes move the indicator through its left margin and recolour the tabs, while tab taps
 * recolour at once and then move the pager.
 */
package com.alvator.alvator.mode.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	private static final String FLAG_EXTRA = "flag";
	public static final String REFRESH_GOODS_ACTION = "refresh_goods_list";
	private ImageView backView;
	private TextView allTab, waitTab, ingTab, completeTab;
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the last selected page, set in onPageSelected; the indicator maths reads it to tell
	 * which way a drag is going.
	 */
	private int currentPage = 0;
	private FragmentManager fragmentManager;
	private FragmentAdapter pagerAdapter;
	private Fragment_All allFragment;
	private Fragment_Wait waitFragment;
	private Fragment_Ing ingFragment;
	private Fragment_Complete completeFragment;
	/**
	 * Starting page taken from the launch intent; it is 0 when the extra is missing.
	 */
	private int initialPage = 0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		readExtras();
		initViews();
	}

	private void readExtras() {
		initialPage = getIntent().getIntExtra(FLAG_EXTRA, 0);//保留出口，直接指定切换到哪一个Fragment
	}

	/**
	 * The indicator width is set to width/4 so each of the four tabs gets one slot; for example,
	 * 1080 px gives 270 px.
	 */
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		indicatorLayout = (LinearLayout) findViewById(R.id.indicate);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		params.width = width/4;
		indicatorLayout.setLayoutParams(params);
		backView = (ImageView) findViewById(R.id.order_back);
		allTab = (TextView) findViewById(R.id.order_all);
		waitTab = (TextView) findViewById(R.id.order_wait);
		ingTab = (TextView) findViewById(R.id.order_ing);
		completeTab = (TextView) findViewById(R.id.order_complete);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		backView.setOnClickListener(this);
		initFragments();
		fragmentManager = getSupportFragmentManager();
		
		pagerAdapter = new FragmentAdapter(fragmentManager, fragments);
		viewPager.setAdapter(pagerAdapter);
		//注意ViewPager.SimpleOnPageChangeListener与ViewPager.OnPageChangeListener区别
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//当当前页是0，下一页也是0
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
			// Each pair of branches works out to position times a quarter plus offset times a
			// quarter. With width 1080, currentPage 1 and position 0 at offset 0.25 (dragging back
			// toward page 0): 270 + (0.25-1)*270 = 67.5, cast to 67, the same as 0.25*270. Pairs
			// whose page and position differ by more than one match no branch and keep the old
			// margin.
			if (currentPage == 0 && position ==0) {
				params.leftMargin = (int) (width/4 * currentPage + width *positionOffset /4);
			}else if (currentPage == 1 && position==0) {
				params.leftMargin = (int) (width/4 * currentPage+(positionOffset-1)*width / 4);
			}else if (currentPage == 1 && position ==1) {
				params.leftMargin = (int) (width/4 * currentPage + width *positionOffset /4);
			}else if (currentPage == 2 && position ==1) {
				params.leftMargin = (int) (width/4 * currentPage+(positionOffset-1)*width / 4);
			}else if (currentPage == 2 && position ==2) {
				params.leftMargin = (int) (width/4 * currentPage + width *positionOffset /4);
			}else if (currentPage == 3 && position ==2) {
				params.leftMargin = (int) (width/4 * currentPage+(positionOffset-1)*width / 4);
			}else if (currentPage == 3 && position ==3) {
				params.leftMargin = (int) (width/4 * currentPage + width *positionOffset /4);
			}
			
			indicatorLayout.setLayoutParams(params);
		}
		
		@Override
		public void onPageSelected(int position) {
			// The page is stored first so later scroll callbacks use it; the tab row is then reset
			// and only the chosen tab turned blue.
			currentPage = position;
			switch (position) {
			case 0:
				resetTabColors();
				highlightTab(allTab);
				break;
			case 1:
				resetTabColors();
				highlightTab(waitTab);
				break;
			case 2:
				resetTabColors();
				highlightTab(ingTab);
				break;
			case 3:
				resetTabColors();
				highlightTab(completeTab);
				break;
			default:
				break;
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	});
		allTab.setOnClickListener(this);
		waitTab.setOnClickListener(this);
		ingTab.setOnClickListener(this);
		completeTab.setOnClickListener(this);
		// Applied last, after the adapter and listener are in place, so a non-zero starting page
		// also fires the listener that recolours the tabs.
		viewPager.setCurrentItem(initialPage);
	}

	/**
	 * Creates each page fragment once and adds them in tab order; the list index is the page index
	 * used by the tabs, by launch and by the indicator.
	 */
	private void initFragments() {
		if (allFragment == null) {
			allFragment = new Fragment_All();
		}
		if (waitFragment == null) {
			waitFragment = new Fragment_Wait();
		}
		if (ingFragment == null) {
			ingFragment = new Fragment_Ing();
		}
		if (completeFragment == null) {
			completeFragment = new Fragment_Complete();
		}
		fragments.add(allFragment);
		fragments.add(waitFragment);
		fragments.add(ingFragment);
		fragments.add(completeFragment);
	}

	/**
	 * All four tabs go back to black before highlightTab turns one blue.
	 */
	private void resetTabColors() {
		allTab.setTextColor(getResources().getColor(R.color.text_color_black));
		waitTab.setTextColor(getResources().getColor(R.color.text_color_black));
		ingTab.setTextColor(getResources().getColor(R.color.text_color_black));
		completeTab.setTextColor(getResources().getColor(R.color.text_color_black));
	}

	private void highlightTab(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.text_color_blue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_back:
			finish();
			break;
			case R.id.order_all:
				resetTabColors();
				highlightTab(allTab);
				viewPager.setCurrentItem(0);
				break;
			case R.id.order_wait:
				resetTabColors();
				highlightTab(waitTab);
				viewPager.setCurrentItem(1);
				break;
			case R.id.order_ing:
				resetTabColors();
				highlightTab(ingTab);
				viewPager.setCurrentItem(2);
				break;
			case R.id.order_complete:
				resetTabColors();
				highlightTab(completeTab);
				viewPager.setCurrentItem(3);
				break;
		}
	}

	/**
	 * Opens this screen on the given page: 0 all, 1 wait, 2 ing, 3 complete, the order set in
	 * initFragments.
	 */
	public static void launch(Context context, int orderType) {
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra(FLAG_EXTRA, orderType);
		context.startActivity(intent);
	}
}
