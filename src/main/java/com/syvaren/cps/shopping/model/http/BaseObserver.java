/*
 * Adapts an rx Subscriber to the server envelope so subclasses implement only the two outcomes;
 * onCompleted does nothing, and after onError the stream ends, so one failure ends the call.
 */
package com.syvaren.cps.shopping.model.http;

import android.content.Context;

import com.syvaren.cps.shopping.model.entity.BaseEntity;

import rx.Subscriber;

/**
 * Code 0 goes to onSuccees; any other code to onFailure(msg, false); no answer to onFailure(e, true).
 */
public abstract class BaseObserver<T> extends Subscriber<BaseEntity<T>> {
    protected Context mContext;

    public BaseObserver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, true);
    }

    @Override
    public void onNext(BaseEntity<T> t) {
        if (t.getCode() == 0) {
            onSuccees(t);
        } else {
            // The server's msg becomes the exception message, and false tells the subclass the
            // server did answer.
            onFailure(new Exception(t.getMsg()), false);
        }
    }

    protected abstract void onSuccees(BaseEntity<T> t);

    protected abstract void onFailure(Throwable e, boolean isNetWorkError);
}
