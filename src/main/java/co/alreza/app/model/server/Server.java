/*
 * Builds the app's network clients and holds them in static fields, which init must fill before
 * any of them is used. The main VDServer API gets a shared OkHttp client with fixed timeouts,
 * request gzip compression and added headers, plus RxJava2 call support and the application's
 * Gson. The ClientServer and Google API clients each get a fresh default OkHttp client, so the
 * shared client's interceptors and timeouts do not apply to them, and a system property can
 * override each base URL. The S3 wrapper is created from the given context.
 */
package co.alreza.app.model.server;

import android.content.Context;

import co.alreza.app.Config;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Server {

    /**
     * Read once when the class loads, so a later change in Config is not picked up.
     */
    private static final String baseUrl = Config.getBaseUrl();
    private static OkHttpClient httpClient;
    public static VDServer vdServer;
    public static S3Server s3Server;
    public static ClientServer clientServer;
    public static GoogleApiServer googleApiServer;

    public static void init(Context context) {
        // The logging interceptor is created but never added to the client
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the gzip interceptor sees
        // each request before the headers below are added.
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new GzipRequestInterceptor());

        // Adds one header whose name and value come from Utils.decrypt of fixed strings; the
        // decryption runs again on every request.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder()
                        .addHeader(Utils.decrypt("c78Xe9SJI1A="), Utils.decrypt("1p/G1CarQvS+j2DVQg9grajRDaUVeDA7Fgp16iq45BQ="));
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request()
                        .newBuilder()
                        .addHeader(Utils.decrypt("c78Xe9SJI1A="), Utils.decrypt("1p/G1CarQvS+j2DVQg9grajRDaUVeDA7Fgp16iq45BQ="))
                        .build();

                return chain.proceed(request);
            }
        });

        // The client must be built before initVdServer runs, because that method reads it.
        httpClient = builder.build();
        initVdServer();
        initS3Server(context);
        initClientServer();
        initGoogleApiServer();
    }

    private static void initVdServer() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(VDApplication.gson))
                .client(httpClient)
                .build();
        vdServer = retrofit.create(VDServer.class);
    }

    private static void initClientServer() {
        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("strava.base.url", "https://www.strava.com/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(new OkHttpClient.Builder().build())
                .build();
        clientServer = retrofit.create(ClientServer.class);
    }

    private static void initGoogleApiServer() {
        Gson gson = new GsonBuilder().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("alreza.google.url", "https://maps.googleapis.com/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(new OkHttpClient.Builder().build())
                .build();
        googleApiServer = retrofit.create(GoogleApiServer.class);
    }

    private static void initS3Server(Context context) {
        s3Server = new S3Server(context);
    }
}
