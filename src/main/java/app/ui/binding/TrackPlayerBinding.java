/*
 * Wraps the views of the track player screen in typed public fields: five ComposeView hosts,
 * several bottom-sheet and sliding-panel containers, a map container, an overlay, a toolbar and a
 * counter text. inflate creates the layout under a CoordinatorLayout root, optionally adds it to a
 * parent, and hands the new root to bind. bind looks up 18 children by id in a fixed order and
 * either builds the binding or throws, naming the first missing id. The binding only stores
 * references; it sets no content, listeners or state on any view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;
import com.jalberix.wialon_local_1504.R;

/**
 * View binding for the controller_track_player layout.
 */
public final class TrackPlayerBinding implements ViewBinding {
  /**
   * The inflated root; bind casts the view it receives to CoordinatorLayout before building the
   * binding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * One of five ComposeView fields; bind only locates these hosts and sets no composable content
   * on them.
   */
  @NonNull
  public final ComposeView allEvents;

  @NonNull
  public final ConstraintLayout allEventsScreen;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView counterTextView;

  @NonNull
  public final ComposeView event;

  @NonNull
  public final ConstraintLayout eventsBottomSheet;

  @NonNull
  public final ComposeView legend;

  @NonNull
  public final ConstraintLayout legendBottomSheet;

  /**
   * Typed as FrameLayout; bind checks only that a view with this id exists and is a FrameLayout,
   * not what it contains.
   */
  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final ScrollView slidingUpBody;

  @NonNull
  public final ConstraintLayout slidingUpContainer;

  @NonNull
  public final RelativeLayout slidingUpHeader;

  /**
   * Typed as SlidingUpLayout, so the view with this id must be that class or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final ConstraintLayout slidingUpPanel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ComposeView trackPlayer;

  @NonNull
  public final ComposeView unitParameters;

  /**
   * Private, so instances come only from bind, after all 18 lookups have returned views.
   */
  private TrackPlayerBinding(@NonNull CoordinatorLayout rootView, @NonNull ComposeView allEvents,
      @NonNull ConstraintLayout allEventsScreen, @NonNull AppBarLayout appBarLayout,
      @NonNull TextView counterTextView, @NonNull ComposeView event,
      @NonNull ConstraintLayout eventsBottomSheet, @NonNull ComposeView legend,
      @NonNull ConstraintLayout legendBottomSheet, @NonNull FrameLayout mapContainer,
      @NonNull FrameLayout overlay, @NonNull ScrollView slidingUpBody,
      @NonNull ConstraintLayout slidingUpContainer, @NonNull RelativeLayout slidingUpHeader,
      @NonNull SlidingUpLayout slidingUpLayout, @NonNull ConstraintLayout slidingUpPanel,
      @NonNull Toolbar toolbar, @NonNull ComposeView trackPlayer,
      @NonNull ComposeView unitParameters) {
    this.rootView = rootView;
    this.allEvents = allEvents;
    this.allEventsScreen = allEventsScreen;
    this.appBarLayout = appBarLayout;
    this.counterTextView = counterTextView;
    this.event = event;
    this.eventsBottomSheet = eventsBottomSheet;
    this.legend = legend;
    this.legendBottomSheet = legendBottomSheet;
    this.mapContainer = mapContainer;
    this.overlay = overlay;
    this.slidingUpBody = slidingUpBody;
    this.slidingUpContainer = slidingUpContainer;
    this.slidingUpHeader = slidingUpHeader;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpPanel = slidingUpPanel;
    this.toolbar = toolbar;
    this.trackPlayer = trackPlayer;
    this.unitParameters = unitParameters;
  }

  /**
   * Returns CoordinatorLayout rather than View, narrowing the ViewBinding return type so callers
   * need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; it is still passed so the inflated root
   * gets layout params for parent.
   */
  @NonNull
  public static TrackPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind needs; attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.controller_track_player, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackPlayerBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by id.
    int id;
    // Each null check breaks to the error code below; the return inside is reached only when all
    // 18 views are found.
    missingId: {
      id = R.id.allEvents;
      ComposeView allEvents = ViewBindings.findChildViewById(rootView, id);
      if (allEvents == null) {
        break missingId;
      }

      id = R.id.allEventsScreen;
      ConstraintLayout allEventsScreen = ViewBindings.findChildViewById(rootView, id);
      if (allEventsScreen == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

      // findChildViewById is generic, so assigning to ComposeView casts the result; a view with
      // this id of another class throws ClassCastException here instead of taking the break.
      id = R.id.event;
      ComposeView event = ViewBindings.findChildViewById(rootView, id);
      if (event == null) {
        break missingId;
      }

      id = R.id.eventsBottomSheet;
      ConstraintLayout eventsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (eventsBottomSheet == null) {
        break missingId;
      }

      id = R.id.legend;
      ComposeView legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.legendBottomSheet;
      ConstraintLayout legendBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (legendBottomSheet == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.slidingUpBody;
      ScrollView slidingUpBody = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpBody == null) {
        break missingId;
      }

      id = R.id.slidingUpContainer;
      ConstraintLayout slidingUpContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpContainer == null) {
        break missingId;
      }

      id = R.id.slidingUpHeader;
      RelativeLayout slidingUpHeader = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpHeader == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpPanel;
      ConstraintLayout slidingUpPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanel == null) {
        break missingId;
      }

      // The same toolbar id appears in the geofence visibility binding; each binding searches only
      // below its own root, so the two do not clash.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trackPlayer;
      ComposeView trackPlayer = ViewBindings.findChildViewById(rootView, id);
      if (trackPlayer == null) {
        break missingId;
      }

      id = R.id.unitParameters;
      ComposeView unitParameters = ViewBindings.findChildViewById(rootView, id);
      if (unitParameters == null) {
        break missingId;
      }

      // The root cast happens only after all lookups pass, so a wrong root type fails with
      // ClassCastException rather than the missing-view message.
      return new TrackPlayerBinding((CoordinatorLayout) rootView, allEvents, allEventsScreen,
          appBarLayout, counterTextView, event, eventsBottomSheet, legend, legendBottomSheet,
          mapContainer, overlay, slidingUpBody, slidingUpContainer, slidingUpHeader, slidingUpLayout,
          slidingUpPanel, toolbar, trackPlayer, unitParameters);
    }
    // id still holds the id of the first lookup that returned null, e.g. with legend and overlay
    // both absent it holds legend's id, and getResourceName gives its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
