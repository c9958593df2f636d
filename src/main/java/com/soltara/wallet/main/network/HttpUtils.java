package com.soltara.wallet.main.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soltara.wallet.main.App;
import com.soltara.wallet.main.utils.GsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON calls to the wallet backend; callbacks run on the main looper.
 */
public class HttpUtils {
    /**
     * The backend's address; the launcher and tests point it at their server.
     */
    public static String BASE_URL = "http://localhost:8080";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(String data);

        void onFailure(Exception e);
    }

    public static void getAsync(String path, Map<String, String> query, Callback callback) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url.build()).get(), callback);
    }

    public static void postAsync(String path, Map<String, Object> body, Callback callback) {
        send(new Request.Builder().url(BASE_URL + path).post(toBody(body)), callback);
    }

    public static void putAsync(String path, Map<String, Object> body, Callback callback) {
        send(new Request.Builder().url(BASE_URL + path).put(toBody(body)), callback);
    }

    public static void deleteAsync(String path, Map<String, Object> body, Callback callback) {
        send(new Request.Builder().url(BASE_URL + path).delete(body == null ? null : toBody(body)), callback);
    }

    private static RequestBody toBody(Map<String, Object> body) {
        return RequestBody.create(GsonUtil.toJson(body), JSON);
    }

    private static void send(Request.Builder builder, Callback callback) {
        if (!TextUtils.isEmpty(App.token)) {
            builder.header("Authorization", "Bearer " + App.token);
        }
        CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String text = r.body().string();
                    if (r.isSuccessful()) {
                        MAIN.post(() -> callback.onSuccess(text));
                    } else {
                        MAIN.post(() -> callback.onFailure(new IOException("HTTP " + r.code())));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onFailure(e));
            }
        });
    }
}
