// Stand-in for com.hannesdorfmann.mosby3.MvpViewStateConductorLifecycleListener of mosby-conductor
// (Mosby 3's Conductor plugin, viewstate module), which no registry here serves. Written from the
// app's callers. Besides running the presenter like MvpConductorLifecycleListener, it keeps the
// controller's view state: a new view gets a new view state (onNewViewStateInstance) or has the
// kept one applied to it (onViewStateInstanceRestored), in both cases after the presenter attached
// (which happens as the view is created, before the controller's onAttach).
// A RestorableViewState is also written to the controller's saved instance state and read back from
// it when the controller is rebuilt.
package com.hannesdorfmann.mosby3;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public class MvpViewStateConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>,
        VS extends ViewState<V>> extends MvpConductorLifecycleListener<V, P> {

    private static final String KEY_VIEW_STATE =
            "com.hannesdorfmann.mosby3.MvpViewStateConductorLifecycleListener.viewState";

    private enum Pending { NONE, NEW, RETAINED, RESTORED }

    private final MvpViewStateConductorDelegateCallback<V, P, VS> viewStateCallback;

    /** What postAttach still has to do for the view created last. */
    private Pending pending = Pending.NONE;

    /** True once the view state was read back from saved instance state and not yet applied. */
    private boolean restoredFromBundle;

    public MvpViewStateConductorLifecycleListener(
            @NonNull MvpViewStateConductorDelegateCallback<V, P, VS> callback) {
        super(callback);
        this.viewStateCallback = callback;
    }

    @Override
    public void postCreateView(@NonNull Controller controller, @NonNull View view) {
        super.postCreateView(controller, view);
        if (viewStateCallback.getViewState() == null) {
            VS viewState = viewStateCallback.createViewState();
            if (viewState == null) {
                throw new NullPointerException("ViewState returned from createViewState() is null in "
                        + controller);
            }
            viewStateCallback.setViewState(viewState);
            pending = Pending.NEW;
        } else {
            pending = restoredFromBundle ? Pending.RESTORED : Pending.RETAINED;
        }
    }

    @Override
    public void postAttach(@NonNull Controller controller, @NonNull View view) {
        super.postAttach(controller, view);
        Pending todo = pending;
        pending = Pending.NONE;
        switch (todo) {
            case NEW:
                viewStateCallback.onNewViewStateInstance();
                break;
            case RETAINED:
            case RESTORED:
                boolean retained = todo == Pending.RETAINED;
                restoredFromBundle = false;
                viewStateCallback.setRestoringViewState(true);
                viewStateCallback.getViewState().apply(viewStateCallback.getMvpView(), retained);
                viewStateCallback.setRestoringViewState(false);
                viewStateCallback.onViewStateInstanceRestored(retained);
                break;
            default:
                // Attached again without a new view: the view still shows its state.
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Controller controller, @NonNull Bundle outState) {
        VS viewState = viewStateCallback.getViewState();
        if (viewState instanceof RestorableViewState) {
            Bundle state = new Bundle();
            ((RestorableViewState<?>) viewState).saveInstanceState(state);
            outState.putBundle(KEY_VIEW_STATE, state);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(@NonNull Controller controller, @NonNull Bundle savedInstanceState) {
        Bundle state = savedInstanceState.getBundle(KEY_VIEW_STATE);
        if (state == null) {
            return;
        }
        // Only a view state that can read itself back is restored; a failed read leaves none, and
        // the next view gets a new one.
        VS viewState = viewStateCallback.createViewState();
        if (viewState instanceof RestorableViewState) {
            RestorableViewState<V> restored = ((RestorableViewState<V>) viewState).restoreInstanceState(state);
            if (restored != null) {
                viewStateCallback.setViewState((VS) restored);
                restoredFromBundle = true;
            }
        }
    }
}
