/*
 * Each call starts its own thread, sends the AjaxParams string as a UTF-8 body and reads the whole
 * answer as one String. Only status 200 reaches onSuccess; any other status, or an IOException at
 * any step, reaches onFailure with the status as errorNo.
 */
package com.pelmevan.afinal;

import android.os.Handler;
import android.os.Looper;

import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * HTTP client: a form POST off the main thread, answered on the main thread.
 */
public class FinalHttp {

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays 0 when the failure comes before a status is read, as with a refused
            // connection, so errorNo 0 means no HTTP answer came.
            int code = 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(params.getParamString().getBytes("UTF-8"));
                code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
                }
                // \A matches only at the start of input, so next() returns the whole body as one
                // token; an empty body has none, hence the hasNext check.
                Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                handler.post(() -> callBack.onSuccess(body));
            } catch (IOException e) {
                int errorNo = code;
                handler.post(() -> callBack.onFailure(e, errorNo, e.toString()));
            }
        }).start();
    }
}
