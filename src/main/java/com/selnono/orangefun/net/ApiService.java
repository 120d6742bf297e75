/*
 * Gives the rest of the app one static entry per server call, each returning an RxJava Observable
 * of a BaseResponse wrapper. Every call goes through api(), which builds a Retrofit proxy lazily
 * and rebuilds it when the base URL property changes, so all calls share one OkHttp client and one
 * set of converters. The client's interceptor reads the current user on each request and adds that
 * user's token as a header, so a change in login state is picked up without a rebuild. The nested
 * fastjson converter factory writes and reads all bodies as JSON.
 */
package com.selnono.orangefun.net;

import com.alibaba.fastjson.JSON;
import com.selnono.orangefun.AppConstants;
import com.selnono.orangefun.UApplication;
import com.selnono.orangefun.model.domain.Almanac;
import com.selnono.orangefun.model.domain.DailyLuck;
import com.selnono.orangefun.model.domain.Divination;
import com.selnono.orangefun.model.domain.HomeProducts;
import com.selnono.orangefun.model.domain.UpgradeInfo;
import com.selnono.orangefun.model.domain.UserInfo;
import com.selnono.orangefun.net.model.request.BindBaziRequest;
import com.selnono.orangefun.net.model.request.DivinationRequest;
import com.selnono.orangefun.net.model.request.FeedbackRequest;
import com.selnono.orangefun.net.model.request.GetVCodeRequest;
import com.selnono.orangefun.net.model.request.LoginRequest;
import com.selnono.orangefun.net.model.request.ModifyPwdRequest;
import com.selnono.orangefun.net.model.request.QueryAlmanacRequest;
import com.selnono.orangefun.net.model.request.QueryDailyLuckRequest;
import com.selnono.orangefun.net.model.request.QueryHomeProductsRequest;
import com.selnono.orangefun.net.model.response.BaseResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app server's calls. The server is AppConstants.API_BASE_URL unless the system property
 * {@value #BASE_URL_PROPERTY} points at another one.
 */
public final class ApiService {
    /**
     * Read on every call, so setting this property at run time redirects the next request without
     * a restart.
     */
    public static final String BASE_URL_PROPERTY = "orangefun.api.base_url";
    /**
     * Content type of every request body the converter writes.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each method POSTs its argument as a JSON body to a path relative to the base URL. Retrofit
     * turns these declarations into the proxy built in api(), and Retrofit rejects a base URL that
     * does not end in '/'.
     */
    interface Api {
        @POST("app/checkUpdate")
        Observable<BaseResponse<UpgradeInfo>> checkUpdate(@Body Map<String, Object> body);

        @POST("almanac/query")
        Observable<BaseResponse<Almanac>> queryAlmanac(@Body QueryAlmanacRequest request);

        @POST("luck/daily")
        Observable<BaseResponse<DailyLuck>> queryDailyLuck(@Body QueryDailyLuckRequest request);

        @POST("product/home")
        Observable<BaseResponse<HomeProducts>> queryHomeProducts(@Body QueryHomeProductsRequest request);

        @POST("user/bindBazi")
        Observable<BaseResponse<Object>> bindBazi(@Body BindBaziRequest request);

        @POST("sms/send")
        Observable<BaseResponse<Object>> sendSms(@Body GetVCodeRequest request);

        @POST("user/verifyLogin")
        Observable<BaseResponse<UserInfo>> verifyLogin(@Body LoginRequest request);

        @POST("user/passwordLogin")
        Observable<BaseResponse<UserInfo>> passwordLogin(@Body LoginRequest request);

        @POST("user/register")
        Observable<BaseResponse<UserInfo>> register(@Body LoginRequest request);

        @POST("user/resetPassword")
        Observable<BaseResponse<Object>> resetPassword(@Body LoginRequest request);

        @POST("user/modifyPassword")
        Observable<BaseResponse<Object>> modifyPassword(@Body ModifyPwdRequest request);

        @POST("divination/explain")
        Observable<BaseResponse<Divination>> divination(@Body DivinationRequest request);

        @POST("feedback/send")
        Observable<BaseResponse<Object>> feedback(@Body FeedbackRequest request);
    }

    /**
     * Cached proxy and the base URL it was built for. Both are read and written only inside the
     * synchronized api().
     */
    private static Api api;
    private static String apiBaseUrl;

    private ApiService() {
    }

    /**
     * Synchronized so two threads can't build proxies at once or see api and apiBaseUrl disagree.
     */
    private static synchronized Api api() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, AppConstants.API_BASE_URL);
        // Rebuilds when nothing is cached yet or the property now names a different server. For
        // example, after the property is set to another host, the next call builds a fresh client
        // and proxy, and later calls reuse them.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Looked up per request rather than once, so a token gained at login or
                        // lost at logout takes effect on the very next call.
                        UserInfo user = UApplication.getInstance().getUserInfo();
                        Request request = chain.request();
                        // Without a user or a token, the request goes out unchanged and carries no
                        // token header.
                        if (user != null && user.token != null) {
                            request = request.newBuilder().header("token", user.token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(new FastJsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            // Stored only after the build succeeds. A failed build therefore leaves the old pair
            // in place, and the build is retried on the next call.
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Sends the installed version code and the platform as a loose map instead of a request class.
     */
    public static Observable<BaseResponse<UpgradeInfo>> checkUpdate() {
        Map<String, Object> body = new HashMap<>();
        body.put("versionCode", AppConstants.VERSION_CODE);
        body.put("platform", "android");
        return api().checkUpdate(body);
    }

    public static Observable<BaseResponse<Almanac>> queryAlmanac(QueryAlmanacRequest request) {
        return api().queryAlmanac(request);
    }

    public static Observable<BaseResponse<DailyLuck>> queryDailyLuck(QueryDailyLuckRequest request) {
        return api().queryDailyLuck(request);
    }

    public static Observable<BaseResponse<HomeProducts>> queryHomeProducts(QueryHomeProductsRequest request) {
        return api().queryHomeProducts(request);
    }

    public static Observable<BaseResponse<Object>> bindBazi(BindBaziRequest request) {
        return api().bindBazi(request);
    }

    public static Observable<BaseResponse<Object>> sendSms(GetVCodeRequest request) {
        return api().sendSms(request);
    }

    public static Observable<BaseResponse<UserInfo>> verifyLogin(LoginRequest request) {
        return api().verifyLogin(request);
    }

    public static Observable<BaseResponse<UserInfo>> passwordLogin(LoginRequest request) {
        return api().passwordLogin(request);
    }

    public static Observable<BaseResponse<UserInfo>> register(LoginRequest request) {
        return api().register(request);
    }

    public static Observable<BaseResponse<Object>> resetPassword(LoginRequest request) {
        return api().resetPassword(request);
    }

    public static Observable<BaseResponse<Object>> modifyPassword(ModifyPwdRequest request) {
        return api().modifyPassword(request);
    }

    public static Observable<BaseResponse<Divination>> divination(DivinationRequest request) {
        return api().divination(request);
    }

    public static Observable<BaseResponse<Object>> feedback(FeedbackRequest request) {
        return api().feedback(request);
    }

    /**
     * Request and response bodies as JSON, through fastjson.
     */
    static class FastJsonConverterFactory extends Converter.Factory {
        /**
         * Parses the whole body string into the declared return type, for example
         * BaseResponse<UpgradeInfo>, so the generic data field gets its real class.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                try {
                    return JSON.parseObject(body.string(), type);
                } finally {
                    // Closed in finally so the connection is released even when parsing throws.
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Serializes any body object with fastjson, whatever its declared type.
            return value -> RequestBody.create(JSON_TYPE, JSON.toJSONString(value));
        }
    }
}
