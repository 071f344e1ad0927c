package com.alvator.alvator.https;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Creates one OkHttpFetcher per load, and all of them share the given client.
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * width and height are not used.
     */
    @Override
    public com.bumptech.glide.load.data.DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpFetcher(client, model);
    }

    @SuppressWarnings("unused")
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile OkHttpClient defaultClient;
        private OkHttpClient client;

        /**
         * Double-checked locking. volatile makes the fully built client visible to other threads,
         * and the second null check stops two threads from each creating a client.
         */
        private static OkHttpClient getDefaultClient() {
            if (defaultClient == null) {
                synchronized (Factory.class) {
                    if (defaultClient == null) {
                        defaultClient = new OkHttpClient();
                    }
                }
            }
            return defaultClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // The default client is a plain OkHttpClient without the HttpsUtil settings that
            // OkHttpGlideModule uses.
            this(getDefaultClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new OkHttpModelLoader(client);
        }

        /**
         * Nothing is released; the client is left open.
         */
        @Override
        public void teardown() {
            // Do nothing, this class does not associate a global client.
        }
    }

}
