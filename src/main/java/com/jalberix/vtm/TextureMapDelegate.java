/*
 * Adapts the vtm Map to a TextureMapView: sizes and posting are forwarded to the view, and every
 * redraw request is turned into a UI-thread task that prepares the next frame and then wakes the
 * view's render thread through its shared lock. Pausing and positioning also go through the view's
 * lock and the viewport.
 */
package com.jalberix.vtm;

import org.oscim.core.MapPosition;
import org.oscim.map.Map;

public class TextureMapDelegate extends Map {
    private TextureMapView mapView;

    TextureMapDelegate(TextureMapView view) {
        mapView = view;
    }

    /**
     * prepareFrame runs on the thread that handles the view's posted Runnables; setting
     * surfaceReady under the lock afterwards is what tells the render loop that a frame is
     * waiting, and notifyAll wakes it if it is blocked.
     */
    private final Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            prepareFrame();
            synchronized(mapView.lock) {
                mapView.surfaceReady = true;
                mapView.lock.notifyAll();
            }
        }
    };

    @Override
    public int getHeight() {
        return mapView.getHeight();
    }

    @Override
    public int getScreenHeight() {
        return mapView.screenSize.y;
    }

    @Override
    public int getScreenWidth() {
        return mapView.screenSize.x;
    }

    @Override
    public int getWidth() {
        return mapView.getWidth();
    }

    @Override
    public boolean post(Runnable r) {
        return mapView.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delay) {
        return mapView.postDelayed(r, delay);
    }

    @Override
    public void render() {
        updateMap(false);
    }

    @Override
    public void updateMap() {
        updateMap(true);
    }

    @Override
    public void updateMap(boolean async) {
        mapView.post(redrawTask);
    }

    @Override
    public void doneFrame(boolean wait) {
        if (wait) render();
    }

    public void setPaused(boolean paused) {
        synchronized (mapView.lock) {
            mapView.paused = paused;
            mapView.lock.notifyAll();
        }
    }

    public void setMapPosition(double lat, double lon, double zoom) {
        // Zoom is a level, turned into a scale factor: zoom 10 gives 2^10 = 1024, and zoom 0 gives
        // 1.
        viewport().setMapPosition(new MapPosition(lat, lon, Math.pow(2.0, zoom)));
    }

    @Override
    public void beginFrame() {
    }

}
