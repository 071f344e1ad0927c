/*
 * Shows a success screen after an order is submitted or a package is bought, configured entirely
 * by intent extras that the two static launchers set. onCreate copies the extras into fields, then
 * initViews uses them to pick the title, message and visible buttons. Clicks lead home, to the
 * order status screen, or simply close this screen. The back key is replaced by a jump to
 * MainActivity.
 */
package com.alvator.alvator.mode.laundry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mvpbase.BaseActivity;

/**
 * 订单提交成功
 */
public class OrderCommitSuccess extends BaseActivity implements
		OnClickListener {

	private TextView okButton, detailButton, goButton,noticeView,noticeContentView;
	private TextView titleView,messageView;
	private boolean fromPackage;
	/**
	 * Defaults to 0 when the extra is absent; it is used only to open the order status screen.
	 */
	private int orderId;
	/**
	 * A value of 1 selects the drop-off-at-site message; any other value, including 0 from
	 * launch(), shows the pickup message plus the two notice views.
	 */
	private int laundryType=0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		// Extras must be read before the views are set up, because the view setup branches on
		// fromPackage and laundryType.
		readExtras();
		initViews();
	}

	private void readExtras() {
		orderId = getIntent().getIntExtra("commit_success_order_id", 0);
		fromPackage = getIntent().getBooleanExtra("is_from_package", false);
		laundryType = getIntent().getIntExtra("laundry_type",0);
	}

	private void initViews() {
		noticeView=(TextView)findViewById(R.id.success_notice);
		noticeContentView=(TextView)findViewById(R.id.success_notice_content);
		titleView=(TextView)findViewById(R.id.success_title);
		messageView=(TextView)findViewById(R.id.success_msg);
		goButton=(TextView)findViewById(R.id.success_go);
		okButton = (TextView) findViewById(R.id.success_order_ok);
		detailButton = (TextView) findViewById(R.id.success_order_detail);
		okButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		// A package purchase shows only goButton, while an order shows OK and detail instead, so
		// the two button sets are never visible together.
		if (fromPackage) {
			titleView.setText("购买成功");
			messageView.setText("马上去体验洗衣服务吧~");
			detailButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
		}else{
			titleView.setText("提交成功");
			if (laundryType==1) {
				messageView.setText("青柠洗衣站点等候接收您的衣物");
			}else{
				messageView.setText("取衣同学正在飞奔而来");
				noticeView.setVisibility(View.VISIBLE);
				noticeContentView.setVisibility(View.VISIBLE);
			}
			detailButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			goButton.setVisibility(View.GONE);
		}
	}

	
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.success_order_ok:
			// Starts MainActivity without finishing this screen, unlike the back-key handling
			// below.
			intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			break;
		case R.id.success_order_detail:
			OrderStatusUnConfirm.start(this, orderId);
			break;
		case R.id.success_go:
			// Closes only this screen, returning to whatever activity launched it.
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Puts no laundry_type extra, so readExtras falls back to 0 and the pickup variant.
	 */
	public static void launch(Context context, int orderId,boolean fromPackage) {
		Intent i = new Intent(context, OrderCommitSuccess.class);
		i.putExtra("commit_success_order_id", orderId);
		i.putExtra("is_from_package", fromPackage);
		context.startActivity(i);
	}
	
	public static void launchWithLaundryType(Context context, int orderId,boolean fromPackage,int laundryType) {
		Intent i = new Intent(context, OrderCommitSuccess.class);
		i.putExtra("commit_success_order_id", orderId);
		i.putExtra("is_from_package", fromPackage);
		i.putExtra("laundry_type", laundryType);
		context.startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed: MainActivity is started and this activity finished, so back never
		// returns to the previous screen; other keys get default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, MainActivity.class);
			this.startActivity(i);
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
