/*
 * Glide module that sends Glide's GlideUrl loads through OkHttp. registerComponents builds a
 * single client whose SSL socket factory, trust manager and hostname verifier come from HttpsUtil.
 * It then registers an OkHttpModelLoader.Factory around that client, so every
 * GlideUrl-to-InputStream load uses those TLS settings.
 */
package com.alvator.alvator.https;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 通过 OkHttp 加载 GlideUrl 的 Glide 模块
 */
public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient client =new OkHttpClient().newBuilder()
                .sslSocketFactory(HttpsUtil.getSslSocketFactory(), HttpsUtil.getTrustManager()).hostnameVerifier(HttpsUtil.getHostnameVerifier()).build();
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.Factory(client));
    }
}
