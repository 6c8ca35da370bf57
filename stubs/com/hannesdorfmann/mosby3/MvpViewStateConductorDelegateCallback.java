// Stand-in for com.hannesdorfmann.mosby3.MvpViewStateConductorDelegateCallback of mosby-conductor
// (Mosby 3's Conductor plugin, viewstate module), which no registry here serves. Written from the
// app's callers: what the view-state lifecycle listener needs from the controller it serves.
package com.hannesdorfmann.mosby3;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public interface MvpViewStateConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>,
        VS extends ViewState<V>> extends MvpConductorDelegateCallback<V, P> {

    VS getViewState();

    void setViewState(@NonNull VS viewState);

    /** A new, empty view state; called when the controller has none to restore. */
    @NonNull
    VS createViewState();

    /** True while a kept view state is applied to a new view. */
    void setRestoringViewState(boolean restoringViewState);

    /**
     * Called after a kept view state was applied to the view: instanceStateRetained is true when
     * the view state stayed in memory, false when it was read back from saved instance state.
     */
    void onViewStateInstanceRestored(boolean instanceStateRetained);

    /** Called when the view shows with a newly created view state, after the presenter attached. */
    default void onNewViewStateInstance() {
    }
}
