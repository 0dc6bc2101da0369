/*
 * Supplies the networking objects the graph wires together: a Gson, a fixed base Endpoint, an
 * OkHttpClient that runs DefaultHeaders on each request, a RestAdapter combining those three, the
 * HbpApi proxy created from that adapter, and the AnalyticsHelper. Client, Gson and Endpoint flow
 * into provideRestAdapter and from there into provideApi. Every method except provideGson is
 * @Singleton, so each graph builds those objects once.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.squareup.okhttp.OkHttpClient;

import dagger.Provides;

import edu.harvard.hbsp.coursepack.BuildConfig;
import edu.harvard.hbsp.coursepack.api.DefaultHeaders;
import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@dagger.Module
public class ApiModule {

    @Provides
    public Gson provideGson()
    {
        // Not @Singleton, so each request for Gson builds a new instance with the same exclusion
        // rule.
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Drops any field whose declared type is exactly ModelAdapter, for example
                        // one typed ModelAdapter<T>, so Gson neither writes nor reads it; a field
                        // typed as a subclass of ModelAdapter is kept because equals is used.
                        return f.getDeclaredClass().equals(ModelAdapter.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    @Provides
    @Singleton
    public Endpoint provideApiEndpoint()
    {
        // Every HbpApi call resolves against this base URL: the system property
        // coursepack.endpoint when set, otherwise the given URL.
        return Endpoints.newFixedEndpoint(System.getProperty("coursepack.endpoint", "https://api.publisher.example/v1"), "HBP URL");
    }

    @Provides
    @Singleton
    public AnalyticsHelper provideAnalyticsHelper(final Application app)
    {
        return new AnalyticsHelper(app);
    }

    @Provides
    @Singleton
    public OkHttpClient provideHttpClient(final Application app, final DataStore dataStore) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The interceptor runs on each call made through this client, so every HbpApi request
        // passes through DefaultHeaders.
        okHttpClient.interceptors().add(new DefaultHeaders(app, dataStore));
        return okHttpClient;
    }

    @Provides
    @Singleton
    public RestAdapter provideRestAdapter(OkHttpClient httpClient, Gson gson, Endpoint endpoint) {
        return new RestAdapter.Builder()
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(httpClient))
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(gson))
                .build();
    }

    @Provides
    @Singleton
    public HbpApi provideApi(RestAdapter adapter)
    {
        return adapter.create(HbpApi.class);
    }



}
