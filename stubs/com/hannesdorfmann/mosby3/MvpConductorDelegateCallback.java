// Stand-in for com.hannesdorfmann.mosby3.MvpConductorDelegateCallback of mosby-conductor (Mosby 3's
// Conductor plugin), which no registry here serves. Written from the app's callers: what the
// lifecycle listener needs from the controller it serves.
package com.hannesdorfmann.mosby3;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MvpConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {

    /** Creates the presenter; called once per controller instance, before its first view. */
    @NonNull
    P createPresenter();

    P getPresenter();

    void setPresenter(@NonNull P presenter);

    /** The view the presenter is attached to, usually the controller itself. */
    @NonNull
    V getMvpView();
}
