/*
 * Callback contract for a request's success, failure and error results.
 */
package com.zallevan.officehelper.server;

public interface RequestResultInterface {
    public void onSuccess(Object o);

    public void onFailure(CharSequence error);

    public void OnErrorResult(CharSequence charSequence);
}
