/*
 * Shows the wallet balance and leads to recharge (Wallet_Dcoin) and the statement (Wallet_Detail).
 * The session is read in onCreate, which always runs before the first onResume. onResume sends
 * queryWallet with the session token, so the balance is fetched both on first display and on each
 * return from another screen.
 */
package com.alvator.alvator.mode.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.WalletBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;

/**
 * 我的钱包: the balance from queryWallet, and the ways into recharge and the statement. The
 * balance is asked for again on every return, so it shows what a recharge changed.
 */
public class Wallet extends BaseActivity implements View.OnClickListener {

    private TextView balanceView;
    /**
     * Read once in onCreate; requestWallet reads its token on every resume.
     */
    private UserSession userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        userInfo = UserSession.getInstance(this);
        balanceView = (TextView) findViewById(R.id.wallet_balance);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.wallet_recharge).setOnClickListener(this);
        findViewById(R.id.wallet_detail).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again whenever the user comes back, for example after leaving
        // Wallet_Dcoin.
        requestWallet();
    }

    private void requestWallet() {
        Observable<WalletBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .queryWallet(AppUtils.encodeToken(userInfo.token));
        new RequestExecutor<WalletBean>().requestWithLoading(false, this, observable,
                new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        WalletBean bean = (WalletBean) o;
                        // The balance text is replaced only on code 0; otherwise the last shown
                        // value stays and the server's message appears.
                        if (bean.getCode() == 0) {
                            balanceView.setText(bean.getData().getBlance());
                        } else {
                            UiUtils.showToast(getApplicationContext(), bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves the balance as it was and shows a generic error.
                        UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.wallet_recharge:
                startActivity(new Intent(this, Wallet_Dcoin.class));
                break;
            case R.id.wallet_detail:
                startActivity(new Intent(this, Wallet_Detail.class));
                break;
        }
    }
}
