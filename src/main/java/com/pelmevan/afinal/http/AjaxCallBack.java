/*
 * Outcome of a FinalHttp post: the body, or the error and status.
 */
package com.pelmevan.afinal.http;

public interface AjaxCallBack<T> {

    void onSuccess(T t);

    void onFailure(Throwable t, int errorNo, String strMsg);
}
