/*
 * Shows the user's profile in a collapsing header (avatar, name, ID and three counts) and sends
 * taps to the login, order, address, wallet, coupon, settings and feedback screens. What it shows
 * comes from the UserSession singleton: onResume paints the stored values at once, then asks the
 * server and repaints from the saved answer. The name can be edited in place, and the
 * inputMethodManager field doubles as the edit-mode flag: a tap on the Edit icon sets it and a tap
 * on the root view clears it. An app-bar offset listener keeps a three-state enum so the bar title
 * is switched only when the state changes.
 */
package com.alvator.alvator.mode.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.ChangeNameBean;
import com.alvator.alvator.bean.UserInfoBean;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.photopicker.AlbmActivity;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.transform.AvatarTransform;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;

import java.util.List;

import rx.Observable;

/**
 * The host activity is cast to BaseActivity for every request and to MainActivity for the avatar
 * permission check, without any instanceof test, so it must be a MainActivity.
 */
public class Mine extends BaseFragment implements View.OnClickListener, FeedbackContract.FeedbackView {
    private ImageView iconView, editView, settingsView;
    private TextView nameView, paymentCountView, songxiCountView, discountCountView;
    private TextView signView, idView;
    private TextView orderView, walletView, addressView, cameraView,
            feedbackView, makeMoneyView;
    private LinearLayout paymentLayout, songxiLayout, discountLayout;
    /**
     * Read again at each entry point, because onPause and onDestroy set this field to null; code
     * that may run after onPause gets the singleton again before using it.
     */
    private UserSession userSession;
    private FeedbackContract.FeedbackPresenter presenter;
    private AppBarLayout appBarLayout;
    private TextView titleNameView;
    /**
     * Null until the first offset callback, so that first callback always stores a state,
     * whichever branch it takes.
     */
    private CollapsingToolbarLayoutState collapseState;
    private EditText nameEditText;
    private AvatarTransform avatarTransform;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Built here so a presenter exists before any click; setPresenter can replace it later.
        presenter = new FeedbackPresenterImpl(this, getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine_test, container, false);
        // Any touch on the root view ends name editing if it is active: a non-null
        // inputMethodManager means the editor is showing, so the keyboard is hidden, the name,
        // Edit icon and ID return, and the flag is cleared.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    nameView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.VISIBLE);
                    idView.setVisibility(View.VISIBLE);
                    nameEditText.setVisibility(View.GONE);
                    inputMethodManager = null;
                }
                // Returning false leaves the touch unconsumed, so normal handling of the event
                // goes on.
                return false;
            }
        });
        userSession = UserSession.getInstance(getActivity().getApplicationContext());
        initViews(view);
        return view;
    }

    @Override
    public void setPresenter(FeedbackContract.FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        userSession = UserSession.getInstance(getActivity().getApplicationContext());
        // Stored data is shown first so the header is filled at once; fetchUserInfo repaints it
        // when the server answers.
        refreshUserViews();
        fetchUserInfo();
    }

    /**
     * Paints the header only from the session. Logged in shows the avatar, name, ID and counts and
     * hides the sign-in link; logged out shows the default avatar, zero counts and the sign-in
     * link. Both branches hide the name editor.
     */
    private void refreshUserViews() {
        userSession = UserSession.getInstance(getActivity().getApplicationContext());
        if (userSession.loggedIn) {
            avatarTransform = new AvatarTransform(getActivity().getApplicationContext(), userSession.head);
            // The avatar is loaded at 150 by 150 pixels and run through AvatarTransform before it
            // reaches iconView.
            Glide.with(getActivity()).load(userSession.head).override(150, 150).transform(avatarTransform).into(iconView);
            editView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            idView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.GONE);
            nameView.setText(userSession.name);
            titleNameView.setText(userSession.name);
            paymentCountView.setText(userSession.waitNums);
            songxiCountView.setText(userSession.ingNums);
            discountCountView.setText(userSession.couponNums);
            idView.setText("ID：" + userSession.userId);
        } else {
            avatarTransform = new AvatarTransform(getActivity().getApplicationContext(), userSession.head);
            Glide.with(getActivity()).load(R.drawable.mrtx).override(150, 150).transform(avatarTransform).into(iconView);
            nameView.setVisibility(View.GONE);
            idView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            titleNameView.setText("");
            signView.setVisibility(View.VISIBLE);
            paymentCountView.setText("0");
            songxiCountView.setText("0");
            discountCountView.setText("0");
        }
        nameEditText.setVisibility(View.GONE);
    }

    @Override
    public void initViews(View view) {
        nameEditText = (EditText) view.findViewById(R.id.mine_edit_name);
        // Only the Done action submits. An empty name shows a toast and leaves the editor open.
        // Returning false lets the keyboard's default handling run as well.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(!TextUtils.isEmpty(nameEditText.getText().toString())){
                        changeNickname(nameEditText.getText().toString());
                    }else {
                        UiUtils.showToast(getActivity(), "请输入名字");
                    }
                }
                return false;
            }
        });
        signView = (TextView) view.findViewById(R.id.mine_sign);
        settingsView = (ImageView) view.findViewById(R.id.mine_set);
        titleNameView = (TextView) view.findViewById(R.id.mine_title_name);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.mine_app_bar);
        iconView = (ImageView) view.findViewById(R.id.mine_icon);
        nameView = (TextView) view.findViewById(R.id.mine_name);
        editView = (ImageView) view.findViewById(R.id.mine_edit);
        paymentCountView = (TextView) view.findViewById(R.id.mine_fukuan_nums);
        songxiCountView = (TextView) view.findViewById(R.id.mine_songxi_nums);
        discountCountView = (TextView) view.findViewById(R.id.mine_youhui_nums);
        orderView = (TextView) view.findViewById(R.id.mine_dingdan);
        walletView = (TextView) view.findViewById(R.id.mine_wallet);
        addressView = (TextView) view.findViewById(R.id.mine_address);
        cameraView = (TextView) view.findViewById(R.id.mine_camera);
        feedbackView = (TextView) view.findViewById(R.id.mine_feedback);
        makeMoneyView = (TextView) view.findViewById(R.id.mine_makemoney);
        paymentLayout = (LinearLayout) view.findViewById(R.id.mine_fukuan);
        songxiLayout = (LinearLayout) view.findViewById(R.id.mine_songxi);
        discountLayout = (LinearLayout) view.findViewById(R.id.mine_youhui);
        idView = (TextView) view.findViewById(R.id.mine_id);
        // Attached after every view is found, since the listener changes titleNameView.
        setupAppBarListener();
        feedbackView.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        songxiLayout.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        orderView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        signView.setOnClickListener(this);
        walletView.setOnClickListener(this);
        editView.setOnClickListener(this);
        makeMoneyView.setOnClickListener(this);
    }

    /**
     * Sorts the app bar position into one of three states and changes the bar title only on a
     * change of state, not on every offset callback.
     */
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and reaches minus
                // getTotalScrollRange() when fully collapsed. The title in the bar is shown only
                // at full collapse.
                if (verticalOffset == 0) {
                    if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
                        collapseState = CollapsingToolbarLayoutState.EXPANDED;
                        titleNameView.setVisibility(View.GONE);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
                        collapseState = CollapsingToolbarLayoutState.COLLAPSED;
                        titleNameView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Between the two ends, for example offset -150 with a scroll range of 300.
                    // The title needs hiding only when arriving from the collapsed state; coming
                    // from expanded it is already hidden.
                    if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (collapseState == CollapsingToolbarLayoutState.COLLAPSED) {
                            titleNameView.setVisibility(View.GONE);
                        }
                        collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each listed case except the Edit icon checks the login first and opens the login screen
        // when there is none.
        switch (v.getId()) {
            case R.id.mine_address:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    startActivity(new Intent(getActivity(), Address.class));
                }
                break;
            case R.id.mine_dingdan:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    // The page index sent to OrderActivity is 0 here for all orders, 1 from the
                    // payment block and 2 from the songxi block, in the tab order that
                    // OrderActivity builds.
                    OrderActivity.launch(getActivity(), 0);
                }
                break;
            // Enters edit mode. The editor gets the current name with the cursor at its end, and
            // storing the InputMethodManager marks edit mode as active for the root touch
            // listener.
            case R.id.mine_edit:
                idView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                nameEditText.requestFocus();
                nameEditText.setText(nameView.getText().toString());
                nameEditText.setSelection(nameEditText.getText().toString().length());
                inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nameEditText, 0);
                break;
            case R.id.mine_feedback:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    presenter.openFeedback();
                }
                break;
            case R.id.mine_fukuan:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    OrderActivity.launch(getActivity(), 1);
                }
                break;
            case R.id.mine_icon:
                // A tap on the avatar changes it when the user is logged in, and leads to login
                // otherwise.
                if(userSession.loggedIn){
                    pickAvatar();
                }else {
                    startActivity(new Intent(getActivity(), Loging.class));
                }

                break;
            case R.id.mine_set:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    startActivity(new Intent(getActivity(), PrivateSet.class));
                }
                break;
            case R.id.mine_sign:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    startActivity(new Intent(getActivity(), Loging.class));
                }
                break;
            case R.id.mine_songxi:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    OrderActivity.launch(getActivity(), 2);
                }
                break;
            case R.id.mine_wallet:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    startActivity(new Intent(getActivity(), Wallet.class));
                }
                break;
            case R.id.mine_youhui:
                if(!userSession.loggedIn){
                    getActivity().startActivity(new Intent(getActivity(), Loging.class));
                }else {
                    Coupon.start(getActivity(), false);
                }
                break;
            default:
                break;
        }
    }
    /**
     * From Android 6.0 (M), storage and camera are runtime permissions, so the picker opens only
     * after MainActivity reports both granted; a permanent denial shows its permission dialog, and
     * a rationale request does nothing. Older versions grant them at install, so the picker opens
     * directly.
     */
    private void pickAvatar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((MainActivity) getActivity()).checkPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    new BaseActivity.PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            AlbmActivity.start(getActivity(), true,1);
                        }

                        @Override
                        public void onRationaleRequired(List<String> deniedPermissions) {

                        }

                        @Override
                        public void onPermissionsDenied(List<String> permanentlyDenied) {
                            ((MainActivity) getActivity()).showPermissionDialog(getActivity());
                        }
                    });
        } else {
            AlbmActivity.start(getActivity(), true,1);
        }
    }
    /**
     * Sends the new nickname with the encoded session token through requestWithLoading. Code 0
     * counts as success: the name returned by the server, not the typed text, is saved in the
     * session and shown, and the editor is hidden. Any other code shows the server message and
     * keeps the editor open.
     */
    private void changeNickname(String nickName){
        Observable<ChangeNameBean> call = RetrofitClient.getInstance().create(ApiService.class).changeNickname(AppUtils.encodeToken(userSession.token), nickName);
        new RequestExecutor<ChangeNameBean>().requestWithLoading(true, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                ChangeNameBean nameBean = (ChangeNameBean) result;
                if(nameBean.getCode()==0){
                    String name = nameBean.getData().getNickname();
                    // Saved so the new name is still there after onPause resets userSession and
                    // the singleton is read again; the answer may come after that reset.
                    userSession = UserSession.getInstance(getActivity().getApplicationContext());
                    userSession.name = name;
                    userSession.save();
                    nameView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.VISIBLE);
                    idView.setVisibility(View.VISIBLE);
                    nameEditText.setVisibility(View.GONE);
                    titleNameView.setText(name);
                    nameView.setText(name);
                }else {
                    UiUtils.showToast(getActivity(), nameBean.getMsg());
                }
            }
            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getActivity(), R.string.request_error);
            }
        });
    }
    /**
     * Non-null only while the name editor is open; the root touch listener clears it.
     */
    private InputMethodManager inputMethodManager;

    @Override
    public void onPause() {
        super.onPause();
        // Dropped while paused; onResume and the request callbacks get the singleton again before
        // they use it.
        userSession = null;
    }

    /**
     * Asks the server for the current profile with the session token, even when the session is
     * logged out. Code 0 copies the name, avatar, counts and ID into the session, marks it logged
     * in and saves it; any other code clears the stored user through the host activity. Every
     * outcome, errors included, ends in refreshUserViews, so the header always matches the
     * session.
     */
    private void fetchUserInfo() {
        Observable<UserInfoBean> call = RetrofitClient.getInstance().create(ApiService.class).queryUserInfo(AppUtils.encodeToken(userSession.token));
        new RequestExecutor<UserInfoBean>().request((BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                UserInfoBean resultUser = (UserInfoBean) result;
                if (resultUser.getCode() == 0) {
                    // The answer may come after onPause has reset userSession.
                    userSession = UserSession.getInstance(getActivity().getApplicationContext());
                    userSession.name = resultUser.getData().getNickname();
                    userSession.head = resultUser.getData().getHead();
                    userSession.waitNums = resultUser.getData().getObligation();
                    userSession.ingNums = resultUser.getData().getWash();
                    userSession.couponNums = resultUser.getData().getCoupon();
                    userSession.userId = resultUser.getData().getUid();
                    userSession.loggedIn = true;
                    userSession.save();
                    refreshUserViews();
                } else {
                    ((BaseActivity) getActivity()).clearUserInfo();
                    refreshUserViews();
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshUserViews();
                Logger.info("what", e.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        avatarTransform = null;
        userSession = null;
    }

    /**
     * Holds the last known app bar position, so repeated offsets inside one range cause no view
     * changes.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,      //完全展开
        COLLAPSED,     //折叠
        INTERNEDIATE     //展开到折叠之间
    }

}
