/*
 * Turns a request failure into a short Chinese message for the user. It checks the exception's
 * class in this order: no connection or unknown host, then timeout, then an HTTP error shown with
 * its status code, and finally a generic fallback for anything else.
 */
package com.selnono.orangefun.net;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public final class NetUtils {
    private NetUtils() {
    }

    public static String getErrorMessage(Throwable e) {
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后再试";
        }
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        return "请求失败，请稍后再试";
    }
}
