package com.jalberix.vtm;

import xv.d_2;

/**
 * Routes redraw and scheduling requests from the map base class to the owning TextureMapView.
 */
public class TextureMapDelegate extends d_2 {
    private TextureMapView mapView;

    TextureMapDelegate(TextureMapView view) {
        mapView = view;
    }

    /**
     * Runs on the UI thread via post, calls s(), then sets surfaceReady so the render thread draws
     * one frame.
     */
    private final Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            s();
            synchronized(mapView.lock) {
                mapView.surfaceReady = true;
                mapView.lock.notifyAll();
            }
        }
    };

    @Override
    public int h() {
        return mapView.getHeight();
    }

    /**
     * l() and m() return the full screen size captured at init, not the view size.
     */
    @Override
    public int l() {
        return mapView.screenSize.y;
    }

    @Override
    public int m() {
        return mapView.screenSize.x;
    }

    @Override
    public int n() {
        return mapView.getWidth();
    }

    @Override
    public boolean q(Runnable r) {
        return mapView.post(r);
    }

    @Override
    public boolean r(Runnable r, long delay) {
        return mapView.postDelayed(r, delay);
    }

    @Override
    public void t() {
        v(false);
    }

    /**
     * async is ignored, and the redraw is always posted.
     */
    @Override
    public void v(boolean async) {
        mapView.post(redrawTask);
    }

    @Override
    public void f(boolean wait) {
        if (wait) t();
    }

    public void setPaused(boolean paused) {
        synchronized (mapView.lock) {
            mapView.paused = paused;
            mapView.lock.notifyAll();
        }
    }

    public void setMapPosition(double lat, double lon, double zoom) {
        // Passes 2^zoom as the third argument, e.g. zoom 3 gives 8.0.
        w().A(new qv.d_2(lat, lon, Math.pow(2.0, zoom)));
    }

    @Override
    public void d() {
    }

}
