// Stand-in for com.hannesdorfmann.mosby3.MvpController of mosby-conductor (Mosby 3's
// Conductor plugin), which no registry here serves. Written from the app's callers: a Conductor
// Controller that is its own MvpView and whose presenter (createPresenter) lives as long as the
// controller, run by the lifecycle listener that getMosbyLifecycleListener returns.
package com.hannesdorfmann.mosby3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public abstract class MvpController<V extends MvpView, P extends MvpPresenter<V>> extends Controller
        implements MvpView, MvpConductorDelegateCallback<V, P> {

    private P presenter;

    {
        // Runs in the base constructor: subclasses that override getMosbyLifecycleListener must not
        // need their own fields there.
        addLifecycleListener(getMosbyLifecycleListener());
    }

    public MvpController() {
    }

    public MvpController(@Nullable Bundle args) {
        super(args);
    }

    /** The listener that runs the presenter; the view-state variant returns its own. */
    @NonNull
    protected Controller.LifecycleListener getMosbyLifecycleListener() {
        return new MvpConductorLifecycleListener<>(this);
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public V getMvpView() {
        return (V) this;
    }
}
