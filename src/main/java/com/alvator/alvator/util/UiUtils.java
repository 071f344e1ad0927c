/*
 * Builds the app's loading indicators and centred custom toasts. The popup and the dialog both use
 * the dialog_loading layout. The popup starts a GIF animation and fills the screen, while the
 * dialog is untitled, cancelable and centred. Both toast helpers inflate toast_layout, put the
 * text into toast_tv and show it at the screen centre for the short duration.
 */
package com.alvator.alvator.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvator.alvator.R;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UiUtils {

    // 创建加载进度条
    public static PopupWindow createLoadingPopup(Context context) {
        WeakReference<Context> context_activity = new WeakReference<Context>(context);
        View loading_view = null;
        if (context_activity.get() != null) {
            // The view is inflated without a parent, so the layout's own root parameters are
            // ignored and the popup's size below decides the layout.
            loading_view = LayoutInflater.from(context_activity.get()).inflate(R.layout.dialog_loading, null, false);
            GifImageView gifImageView = (GifImageView) loading_view.findViewById(R.id.loading_gif);
            gifImageView.setImageResource(R.drawable.loading);
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            // The drawable is cast to GifDrawable, so R.drawable.loading must be a GIF resource.
            gifDrawable.start(); // 引用动画
        }
        // The popup takes the full width and height; if the reference gives no context, the popup
        // has a null content view.
        return new PopupWindow(loading_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // 创建加载进度条
    public static Dialog createLoadingDialog(Context context) {
        WeakReference<Context> context_activity = new WeakReference<Context>(context);
        Dialog loadingDialog = null;
        // When the reference gives no context, null is returned, so callers must check before
        // calling show().
        if (context_activity.get() != null) {
            // 创建自定义样式的Dialog
            loadingDialog = new Dialog(context_activity.get(), R.style.loading_dialog);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(true); // 外部可以取消
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
        }

        return loadingDialog;
    }

    public static void showToast(Context context, String msg) {
        if (context != null) {
            WeakReference<Context> context_activity = new WeakReference<Context>(context);
            if (context_activity.get() != null) {
                Toast toast = Toast.makeText(context_activity.get(), msg, Toast.LENGTH_SHORT);
                View toastView = LayoutInflater.from(context_activity.get())
                        .inflate(R.layout.toast_layout, null, false);
                TextView toastText = (TextView) toastView.findViewById(R.id.toast_tv);
                // Appending an empty string turns a null msg into the text "null" rather than
                // failing in setText.
                String user_msg = msg + "";
                toastText.setText(user_msg);
                toast.setView(toastView);
                // Offsets of 0 and 0 put the toast exactly at the screen centre.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

    public static void showToastResource(Context context, int res) {
        if (context != null) {
            WeakReference<Context> context_activity = new WeakReference<Context>(context);
            if (context_activity.get() != null) {
                Toast toast = Toast.makeText(context_activity.get(), res, Toast.LENGTH_SHORT);
                View toastView = LayoutInflater.from(context_activity.get())
                        .inflate(R.layout.toast_layout, null, false);
                TextView toastText = (TextView) toastView.findViewById(R.id.toast_tv);
                // The text comes from the resource id, so a missing id throws
                // Resources.NotFoundException before the toast is shown.
                toastText.setText(context.getResources().getText(res));
                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }
}
