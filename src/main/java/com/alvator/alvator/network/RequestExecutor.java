/*
 * Subscribes to request Observables so that the work runs on an IO thread and the results arrive
 * on the main thread, then passes each result or error to a ResultListener. requestWithLoading
 * also shows a centred loading popup while the request runs. It checks each reply's BaseBean code
 * and handles the not-logged-in, disabled and timeout cases itself instead of passing them on.
 * request and requestSilently hand every item straight to the listener. The loading popup is kept
 * in a field shared by all calls made on the same executor.
 */
package com.alvator.alvator.network;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * des: 网络请求执行者
 */
public class RequestExecutor<T> {
    private Dialog loadingDialog;
    /**
     * Holds the popup from the latest subscription made with showLoading; both completion paths
     * dismiss whatever it holds at that moment.
     */
    private PopupWindow loadingWindow;

    public void requestWithLoading(final boolean showLoading, final BaseActivity activity, Observable<T> observable, final ResultListener listener) {
        // subscribeOn(io) is nearest the source, so the network call runs on IO. The later
        // subscribeOn(mainThread) makes the doOnSubscribe popup code run on the main thread.
        // bindUntilEvent unsubscribes once the activity reaches STOP.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxLifecycle.bindUntilEvent(activity.lifecycle(), ActivityEvent.STOP))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (showLoading) {
                            loadingWindow = UiUtils.createLoadingPopup(activity);
                            loadingWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                dismissWindow(loadingWindow);
            }
            @Override
            public void onError(Throwable e) {
                dismissWindow(loadingWindow);
                listener.onError(e);
            }
            @Override
            public void onNext(Object o) {
                // Every emitted item must be a BaseBean subtype, or this cast throws.
                BaseBean bean = (BaseBean) o;
                // Replies with code 5, 8 or 7 never reach listener.onSuccess, so the caller gets
                // neither callback for them. Code 5 ends the session, while 8 and 7 only show a
                // toast.
                if (bean.getCode() == 5) {
                    UiUtils.showToast(activity, "用户未登录");

                    // Closes the current screen, wipes and saves the stored session, removes the
                    // JPush alias (sequence 0), then opens the login activity.
                    activity.finish();
                    UserSession session = UserSession.getInstance(activity);
                    clearUserData(session);

                    JPushInterface.deleteAlias(activity, 0);
                    activity.startActivity(new Intent(activity, Loging.class));
                } else if(bean.getCode() == 8){
                    UiUtils.showToast(activity, "用户被禁用");
                } else if(bean.getCode()==7){
                    UiUtils.showToast(activity,"登录超时");
                } else {
                    listener.onSuccess(o);
                }
            }
        });

    }

    /**
     * Same threading and STOP binding as requestWithLoading, but with no popup and no code checks;
     * every item goes to onSuccess.
     */
    public void request(BaseActivity activity, Observable<T> observable, final ResultListener listener) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindUntilEvent(activity.lifecycle(), ActivityEvent.STOP))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        listener.onSuccess(o);
                    }
                });
    }

    /**
     * Has no lifecycle binding, so callbacks can still arrive after the activity has stopped.
     */
    public void requestSilently(BaseActivity activity,Observable<T> observable, final ResultListener listener) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        listener.onSuccess(o);
                    }
                });
    }
    private void dismissWindow(PopupWindow popupWindow){
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resets the login flag, token, profile fields and ids to empty, and the three counters to the
     * string "0". save() then persists the cleared state.
     */
    public void clearUserData(UserSession session){
        session.loggedIn = false;
        session.token = "";
        session.name = "";
        session.head = "";
        session.waitNums="0";
        session.ingNums="0";
        session.couponNums="0";
        session.uid="";
        session.userId="";
        session.save();
    }
    public interface ResultListener {
        /**
         * Receives the raw emitted object, so the caller casts it to the bean type it expects.
         */
        void onSuccess(Object o);
        void onError(Throwable e);
    }

}
