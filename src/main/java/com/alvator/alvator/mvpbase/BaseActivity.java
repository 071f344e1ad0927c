package com.alvator.alvator.mvpbase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.alvator.alvator.broadcast.WeChatPayReceiver;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.prefs.UserSession;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: registered with VIPApplication while it lives, the lifecycle that
 * RequestExecutor binds requests to, runtime permission checks, and the receiver of WeChat pay
 * results.
 */
public class BaseActivity extends RxAppCompatActivity {
    public static final String WECHAT_PAY_ACTION = "com.alvator.alvator.WECHAT_PAY_RESULT";
    private static final int PERMISSION_REQUEST = 0x50;
    private PermissionCallback permissionCallback;
    private WeChatPayReceiver weChatPayReceiver;
    /** The signed-in user's session, set by the screens that send requests. */
    protected UserSession userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VIPApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        VIPApplication.finishActivity(this);
        super.onDestroy();
    }

    /**
     * Calls back at once when every permission is granted; otherwise asks for the missing ones and
     * calls back from onRequestPermissionsResult.
     */
    public void checkPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAllGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        List<String> askAgain = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    askAgain.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
        }
        if (askAgain.isEmpty() && denied.isEmpty()) {
            callback.onAllGranted();
        } else if (!askAgain.isEmpty()) {
            callback.onRationaleRequired(askAgain);
        } else {
            callback.onPermissionsDenied(denied);
        }
    }

    /** Tells the user that a permission is off and offers the app's settings page. */
    public void showPermissionDialog(final Context context) {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("请在设置中开启相应权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /** Signs the user out on the device: the stored session is cleared as RequestExecutor does on code 5. */
    public void clearUserInfo() {
        new RequestExecutor<Object>().clearUserData(UserSession.getInstance(this));
    }

    public WeChatPayReceiver getWeChatPayReceiver() {
        if (weChatPayReceiver == null) {
            weChatPayReceiver = new WeChatPayReceiver();
        }
        return weChatPayReceiver;
    }

    public IntentFilter createWeChatPayFilter() {
        return new IntentFilter(WECHAT_PAY_ACTION);
    }

    public interface PermissionCallback {
        void onAllGranted();

        /** Denied, and the system would still ask again. */
        void onRationaleRequired(List<String> permissions);

        /** Denied with "don't ask again". */
        void onPermissionsDenied(List<String> permissions);
    }
}
