// Working replacement of xUtils 3's org.xutils.common.Callback for this project: the callback
// interface of x.http() (CommonCallback) and the CancelledException its onCancelled receives.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
