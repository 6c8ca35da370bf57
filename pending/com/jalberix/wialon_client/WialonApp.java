/*
 * Sets up process-wide services when the application starts, and gives access to the analytics
 * instance and the map fragment chosen at build time. Android calls attachBaseContext before
 * onCreate, so multidex is installed before onCreate configures the Wialon session, Mapbox,
 * Crashlytics, Sentry and analytics. The map choice reads BuildConfig.MAPS_API: with "Mapbox" both
 * static helpers yield the Mapbox fragment, and any other value yields the Google Maps one. The
 * static getters reach the single application object through any Context.
 */
package com.jalberix.wialon_client;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDex;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.crashlytics.android.Crashlytics;
import com.jalberix.wialon_client.analytics.AllAnalytics;
import com.jalberix.wialon_client.analytics.Analytics;
import com.jalberix.wialon_client.ui.fragments.base.BaseMapFragment;
import com.jalberix.wialon_client.ui.fragments.googlemap.GoogleMapFragment;
import com.jalberix.wialon_client.ui.fragments.mapbox.MapboxFragment;
import com.mapbox.mapboxsdk.Mapbox;
import com.wialon.core.Session;

import io.fabric.sdk.android.Fabric;
import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.io.File;

import org.slf4j.LoggerFactory;

public class WialonApp extends Application {

    private Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes the build flag to the shared session singleton, so the session follows this
        // flavor's GIS setting (true in this build).
        Session.getInstance().setInternalGis(BuildConfig.IS_INTERNAL_GIS);
        MapboxFragment.checkExternalServiceUri();
        // Mapbox gets the application context and the resource token once per process, before any
        // map fragment can be created.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
        Fabric.with(this, new Crashlytics());

        Sentry.init(new Uri.Builder()
                .scheme("https")
                .encodedAuthority("SENTRY_PUBLIC_KEY:SENTRY_SECRET_KEY@sentry.example")
                .appendPath("23")
                .build()
                .toString(), new AndroidSentryClientFactory(this));

        // Assigned last, so getAnalytics returns null if it is called before onCreate reaches this
        // line.
        analytics = AllAnalytics.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as early as possible, so classes outside the main dex can
        // load during onCreate.
        MultiDex.install(WialonApp.this);
    }

    /**
     * Routes root logger output to two places: a file in the public Downloads directory
     * (timestamp, level, logger, line and method) and Logcat (thread and message only).
     */
    private void initLogger() {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset removes any previously configured appenders, so events are not written twice.
        lc.reset();

        PatternLayoutEncoder encoder1 = new PatternLayoutEncoder();
        encoder1.setContext(lc);
        encoder1.setPattern("%date{ISO8601} [%thread] %-5level %logger{36}[%L:%M] - %msg%n");
        encoder1.start();

        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(lc);
        fileAppender.setFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "wialon_client_log.txt");
        fileAppender.setEncoder(encoder1);
        fileAppender.start();

        PatternLayoutEncoder encoder2 = new PatternLayoutEncoder();
        encoder2.setContext(lc);
        encoder2.setPattern("[%thread] %msg%n");
        encoder2.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(encoder2);
        logcatAppender.start();

        // add the appender to a logger
        Logger root = (Logger) LoggerFactory.getLogger( Logger.ROOT_LOGGER_NAME );
        root.addAppender( fileAppender );
        root.addAppender( logcatAppender );
    }


    /**
     * Returns the class without creating an instance, using the same MAPS_API test as
     * getMapFragment so the two always agree.
     */
    public static Class getMapFragmentClass() {
        Class mapsClass;
        if (BuildConfig.MAPS_API.equals("Mapbox")) {
            mapsClass = MapboxFragment.class;
        } else {
            mapsClass = GoogleMapFragment.class;
        }
        return mapsClass;
    }

    /**
     * Creates a new fragment on each call, and the caller owns it.
     */
    public static BaseMapFragment getMapFragment() {
        BaseMapFragment mapFragment;
        if (BuildConfig.MAPS_API.equals("Mapbox")) {
            mapFragment = new MapboxFragment();
        } else {
            mapFragment = new GoogleMapFragment();
        }
        return mapFragment;
    }

    public static WialonApp get(Context context) {
        // The cast assumes the application context is a WialonApp; any other application class
        // throws ClassCastException.
        return (WialonApp) context.getApplicationContext();
    }

    public static Analytics getAnalytics(Context context) {
        return get(context).analytics;
    }

}
