package com.alvator.alvator;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.alvator.alvator.bean.TokenBean;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The token that every request carries, the multipart helpers and small input and layout helpers.
 */
public class AppUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The token parameter: the session secret ("" before sign-in) with a random salt and the time
     * in seconds, as URL-safe Base64 of their JSON, so it fits a form field and a URL alike.
     */
    public static String encodeToken(String userSecret) {
        TokenBean bean = new TokenBean();
        bean.setUser_secret(userSecret == null ? "" : userSecret);
        bean.setSalt(Long.toHexString(RANDOM.nextLong()));
        bean.setTimestamp((int) (System.currentTimeMillis() / 1000));
        byte[] json = new Gson().toJson(bean).getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static RequestBody toTextBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), value);
    }

    public static RequestBody toJsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** Letters and digits only; the callers check the length. */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** Seconds left as mm:ss. */
    public static String formatCountdown(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The height the view asks for when nothing limits it. */
    public static int getViewHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
