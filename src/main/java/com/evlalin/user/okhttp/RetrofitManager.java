package com.evlalin.user.okhttp;

import com.evlalin.user.util.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the app's server. The base URL is the setting "app.base_url"
 * (a system property), AppConfig.BASE_URL when it is not set.
 */
public class RetrofitManager {

    private static RetrofitManager instance;

    private final Retrofit mRetrofit;

    private RetrofitManager(String baseUrl) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitManager getInstance() {
        String baseUrl = System.getProperty("app.base_url", AppConfig.BASE_URL);
        if (instance == null || !instance.mRetrofit.baseUrl().toString().equals(baseUrl)) {
            instance = new RetrofitManager(baseUrl);
        }
        return instance;
    }

    public <T> T createReq(Class<T> reqServer) {
        return mRetrofit.create(reqServer);
    }
}
