// Stand-in for com.hannesdorfmann.mosby3.MvpConductorLifecycleListener of mosby-conductor (Mosby 3's
// Conductor plugin), which no registry here serves. Written from the app's callers: it ties the
// presenter to the controller's life. The presenter is created before the first view, attached to
// a new view right after it is created (before the controller's onAttach, as the library does),
// detached on every detach and attached again on the next attach, and destroyed with the
// controller, so one presenter outlives the views the controller creates and drops.
package com.hannesdorfmann.mosby3;

import android.view.View;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public class MvpConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>>
        extends Controller.LifecycleListener {

    protected final MvpConductorDelegateCallback<V, P> callback;

    public MvpConductorLifecycleListener(@NonNull MvpConductorDelegateCallback<V, P> callback) {
        if (callback == null) {
            throw new NullPointerException("MvpConductorDelegateCallback is null");
        }
        this.callback = callback;
    }

    @Override
    public void preCreateView(@NonNull Controller controller) {
        // Subclasses read the presenter in onCreateView, so it exists before the first view.
        if (callback.getPresenter() == null) {
            P presenter = callback.createPresenter();
            if (presenter == null) {
                throw new NullPointerException("Presenter returned from createPresenter() is null in "
                        + controller);
            }
            callback.setPresenter(presenter);
        }
    }

    /** Whether the presenter holds the current view. */
    private boolean viewAttached;

    @Override
    public void postCreateView(@NonNull Controller controller, @NonNull View view) {
        presenterOf(controller).attachView(callback.getMvpView());
        viewAttached = true;
    }

    @Override
    public void postAttach(@NonNull Controller controller, @NonNull View view) {
        if (!viewAttached) {
            presenterOf(controller).attachView(callback.getMvpView());
            viewAttached = true;
        }
    }

    @Override
    public void preDetach(@NonNull Controller controller, @NonNull View view) {
        presenterOf(controller).detachView();
        viewAttached = false;
    }

    @Override
    public void postDestroy(@NonNull Controller controller) {
        // A controller destroyed before it ever created a view has no presenter.
        P presenter = callback.getPresenter();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private P presenterOf(Controller controller) {
        P presenter = callback.getPresenter();
        if (presenter == null) {
            throw new NullPointerException("Presenter is null in " + controller);
        }
        return presenter;
    }
}
