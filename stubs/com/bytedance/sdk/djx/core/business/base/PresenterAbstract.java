// Stand-in for com.bytedance.sdk.djx.core.business.base.PresenterAbstract of the Pangle content SDK: a
// presenter holding its view.
package com.bytedance.sdk.djx.core.business.base;

public abstract class PresenterAbstract<V> {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
