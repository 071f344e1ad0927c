/*
 * Builds one shared Retrofit instance, created lazily, that combines Gson JSON conversion, RxJava
 * Observables and an OkHttp client. Each request first passes through HeaderInterceptor, which
 * overwrites fixed headers as an application interceptor. It then passes through
 * BodyBufferInterceptor at the network level. The client uses the SSL socket factory, trust
 * manager and hostname verifier from HttpsUtil. The base URL comes from the system property
 * alvator.baseUrl, with a built-in default when the property is not set. HttpLogInterceptor logs
 * request and response bodies through Logger, but the builder does not attach it.
 */
package com.alvator.alvator.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvator.alvator.https.HttpsUtil;
import com.alvator.alvator.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final String TAG="RetrofitHelper";
    /**
     * volatile together with the check inside synchronized means at most one instance is built,
     * and other threads see it fully constructed.
     */
    private static volatile Retrofit retrofitInstance;
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    public static Retrofit getInstance(){
        if(retrofitInstance==null){
            synchronized (RetrofitClient.class){
                if(retrofitInstance==null){
                    retrofitInstance=createRetrofit();
                }
            }
        }
        return retrofitInstance;
    }

    /**
     * Assigns the field itself as well as returning the instance, so the assignment in getInstance
     * stores the same object again.
     */
    private static Retrofit createRetrofit(){
         retrofitInstance=new Retrofit.Builder()
                 .client(createOkHttpClient())
                 .addConverterFactory(GsonConverterFactory.create(createGson()))
                 .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                 .baseUrl(System.getProperty("alvator.baseUrl", "https://api.courier.example"))
                 .build();
        return retrofitInstance;
    }

    /**
     * Connections time out after 10 seconds; reads and writes each time out after 30 seconds.
     */
    private static OkHttpClient createOkHttpClient(){
        return new OkHttpClient
                .Builder()
                .addInterceptor(new HeaderInterceptor())
                .sslSocketFactory(HttpsUtil.getSslSocketFactory(), HttpsUtil.getTrustManager())
                .hostnameVerifier(HttpsUtil.getHostnameVerifier())
                .addNetworkInterceptor(new BodyBufferInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }
    private static Gson createGson() {
        // Dates in reply beans are parsed and written with this pattern, for example "2000-01-31
        // 08:05:00".
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }


        /**
         * Copies the request body into a buffer and reads it back as a string, then peeks up to 1
         * MiB (1048576 bytes) of the response. Neither string is kept, and the response is
         * returned unchanged.
         */
        public static class BodyBufferInterceptor implements Interceptor{
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = utf8Charset;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Uses the charset declared in the content type, or UTF-8 when the type has no
                    // charset parameter.
                    charset = contentType.charset(utf8Charset);
                }
                buffer.readString(charset);
            }

            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // 预读响应体（最多 1MB），不消费原响应
            response.peekBody(1048576L);
            return response;
        }
    }

    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // header() replaces any existing value with the same name, so these three headers are
            // overwritten on every request.
            Request request = original.newBuilder()
                    .header("Connection", "keep-alive")
                    .header("Content-Type", "application/json")
                    .header("Accept-Encoding", "")
                    .build();

            return chain.proceed(request);
        }
    }

    private static class HttpLogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            RequestBody requestBody = request.body();
            String parameter = "无数据";
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = utf8Charset;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(utf8Charset);
                }
                // Reading the buffer consumes only this copy of the body; the request still writes
                // its body again when it is sent.
                parameter=buffer.readString(charset);
            }
            Logger.debug(TAG,"\t发送请求-->方法："+request.method()+"\t请求地址："+request.url()+"\theaders:"+request.headers()+"\t请求参数-->"+parameter);
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            Logger.info(TAG,"intercept: "+responseBody.contentType());
            String result="无数据";
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // Asks the source to buffer the whole response body. Reading from a clone of that
                // buffer leaves the original bytes in place, so the caller can still consume the
                // body.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Charset charset = utf8Charset;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(utf8Charset);
                    }catch (UnsupportedCharsetException e){
                        e.printStackTrace();
                    }
                }
                result= buffer.clone().readString(charset);
            }
            Logger.debug(TAG,"接收请求信息---->"+result);
            return response;
        }
    }

}
