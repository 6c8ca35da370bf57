/*
 * Shows a vtm map in a TextureView, drawing it on a render thread that owns its own EGL display,
 * context and window surface. UI-thread callbacks (the surface texture listener, pause and resume,
 * attach and detach) and the delegate's redraw task only set flags under the shared lock and call
 * notifyAll. The run loop waits on that lock and picks one action per pass: release the surface,
 * release the context, create context and surface, recreate the surface, resize, or draw. It then
 * does the GL work outside the lock. EglHelper holds the EGL objects, and MapRenderer adapts vtm's
 * renderer to the GLSurfaceView.Renderer callbacks.
 */
package com.jalberix.vtm;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.WindowManager;

import org.oscim.android.AndroidAssets;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.android.gl.GlConfigChooser;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.DateTime;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.utils.Parameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.oscim.backend.DateTimeAdapter;

public class TextureMapView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    static final Logger LOG = LoggerFactory.getLogger(TextureMapView.class);

    private static void loadNativeLibrary() {
        System.loadLibrary("vtm-jni");
    }

    protected com.jalberix.vtm.TextureMapDelegate mapDelegate;
    protected AndroidMotionEvent inputHandler;
    protected GestureDetector gestureDetector;

    /**
     * Set when the EGL surface must be destroyed, either because the texture went away or because
     * a swap failed. The render thread clears it after releasing.
     */
    private boolean surfaceLost;
    private boolean contextLost;
    /**
     * Guards every flag shared between the UI thread and the render thread, and is the monitor the
     * render loop waits on.
     */
    final Object lock = new Object();
    private boolean sizeChanged;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * A pending frame request. It is set by surface callbacks and by the delegate's redraw task,
     * and cleared when the loop takes a draw pass.
     */
    boolean surfaceReady;

    private GLSurfaceView.Renderer renderer;
    private Thread renderThread;
    private EglHelper eglHelper;

    private SurfaceTexture surfaceTexture;
    /**
     * Full display size in pixels, filled in init and returned by the delegate as the screen size.
     */
    final Point screenSize = new Point();

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode())
            return;

        // The native library is loaded before the vtm backends are initialised below.
        loadNativeLibrary();

        setClickable(true);
        setFocusable(true);

        setFocusableInTouchMode(true);

        AndroidGraphics.init();
        AndroidAssets.init(context);
        DateTimeAdapter.init(new DateTime());

        // Converts density to dpi: a scaledDensity of 2.0 gives 320.
        CanvasAdapter.dpi = (int) (getResources().getDisplayMetrics().scaledDensity * 160);
        if (!Parameters.CUSTOM_TILE_SIZE)
            Tile.SIZE = Tile.calculateTileSize();

        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        // For example, a 1440x2560 display has a smaller side of 1440, which is above 1080, so the
        // coordinate scale becomes 4 unless a custom scale was configured.
        if (!Parameters.CUSTOM_COORD_SCALE && Math.min(screenSize.x, screenSize.y) > 1080)
            org.oscim.renderer.MapRenderer.COORD_SCALE = 4;

        mapDelegate = new com.jalberix.vtm.TextureMapDelegate(this);

        renderer = new MapRenderer(mapDelegate);
        eglHelper = new EglHelper(new WeakReference<>((TextureView)this));
        // The thread starts before a surface texture exists, so it blocks in wait until
        // onSurfaceTextureAvailable sets the texture.
        renderThread = new Thread(this);
        renderThread.start();
        setSurfaceTextureListener(this);
        mapDelegate.clearMap();
        mapDelegate.updateMap(false);

        if (!Parameters.MAP_EVENT_LAYER2) {
            final GestureHandler l = new GestureHandler(mapDelegate);
            gestureDetector = new GestureDetector(context, l);
            gestureDetector.setOnDoubleTapListener(l);
        }

        inputHandler = new AndroidMotionEvent();
    }

    public com.jalberix.vtm.TextureMapDelegate getMapDelegate() {
        return mapDelegate;
    }

    public void onPause() {
        // Both the delegate and this method set the same paused field. While it is true, the
        // render loop blocks in wait.
        mapDelegate.setPaused(true);
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    public void onResume() {
        mapDelegate.setPaused(false);
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderThread == null)
            return;
        // A new render thread is started only when a previous detach asked the old one to exit.
        // The first attach uses the thread started in init.
        synchronized (lock) {
            if (exitRequested) {
                // The previous render thread finishes before a new one starts.
                boolean interrupted = false;
                while (!exited) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                // The interrupt is restored after waiting, so it is not lost.
                if (interrupted)
                    Thread.currentThread().interrupt();
                exitRequested = false;
                exited = false;
                renderThread = new Thread(this);
                renderThread.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderThread != null) {
            synchronized (lock) {
                // The render loop checks this at the top of each locked pass, returns, and then
                // releases EGL in its finally block.
                exitRequested = true;
                lock.notifyAll();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Zero-sized layouts are skipped, so the viewport never gets an empty size.
        if (!isInEditMode() && w > 0 && h > 0) {
            mapDelegate.viewport().setViewSize(w, h);
            mapDelegate.clearMap();
            mapDelegate.updateMap(true);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            // Marks a frame as requested, so the loop's first pass finds a texture and no context,
            // and creates both.
            surfaceReady = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            // Makes the next eligible pass call onSurfaceChanged with the new size before any
            // draw.
            sizeChanged = true;
            surfaceReady = true;
            lock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            surfaceLost = true;
            // Clearing the texture and the ready flag makes the loop release the EGL surface and
            // then wait. Returning true lets the framework release the SurfaceTexture itself.
            surfaceReady = false;
            lock.notifyAll();
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isClickable())
            return false;

        // gestureDetector is null when Parameters.MAP_EVENT_LAYER2 is set. Events it consumes never reach inputHandler.
        if (gestureDetector != null && gestureDetector.onTouchEvent(e))
            return true;

        // The wrapped event is recycled right after dispatch, so listeners must not keep it beyond
        // the fire call.
        mapDelegate.input.fire(null, inputHandler.wrap(e));
        inputHandler.recycle();

        return true;
    }

    /**
     * These three flags are read and written only under lock. exited tells onAttachedToWindow that
     * the old thread has finished.
     */
    boolean exitRequested;
    boolean exited;
    boolean paused;

    @Override
    public void run() {
        try {
            while (true) {
                boolean needStart = false;
                boolean needChanged = false;
                boolean needResize = false;
                int width = -1;
                int height = -1;

                synchronized (lock) {
                    while (true) {
                        if (exitRequested)
                            return;

                        // Release steps take priority over drawing, and each takes its own pass.
                        // After a swap reports a lost context, one pass releases the surface and
                        // the next releases the context.
                        if (surfaceLost) {
                            eglHelper.releaseSurface();
                            surfaceLost = false;
                        } else if (contextLost) {
                            eglHelper.releaseContext();
                            contextLost = false;
                        } else if (surfaceTexture == null || paused || !surfaceReady) {
                            lock.wait();
                            continue;
                        } else {
                            width = surfaceWidth;
                            height = surfaceHeight;
                            needResize = sizeChanged;
                            sizeChanged = false;
                            // With no context the pass does a full start. With a context but no
                            // surface it recreates the surface. Otherwise it consumes the frame
                            // request, so the thread waits after drawing until someone sets
                            // surfaceReady again.
                            if (eglHelper.context == EGL10.EGL_NO_CONTEXT) {
                                needStart = true;
                            } else if (eglHelper.surface == EGL10.EGL_NO_SURFACE) {
                                needChanged = true;
                            } else {
                                surfaceReady = false;
                            }
                        }
                        break;
                    }
                }

                final GL10 gl = eglHelper.getGL();

                // Start and surface-change passes leave surfaceReady true, so the following pass
                // draws. A failed surface creation marks the surface lost, and the loop retries
                // through the release path.
                if (needStart) {
                    eglHelper.initialize();
                    if (!eglHelper.createSurface()) {
                        synchronized (lock) {
                            surfaceLost = true;
                        }

                        continue;
                    }
                    renderer.onSurfaceCreated(gl, eglHelper.config);
                    renderer.onSurfaceChanged(gl, width, height);
                } else if (needChanged) {
                    // On failure, the draw request is dropped so the loop waits for the next one.
                    if (!eglHelper.createSurface()) { // create new surface
                        synchronized (lock) {
                            surfaceReady = false;
                        }

                        continue;
                    }
                    renderer.onSurfaceChanged(gl, width, height);
                } else if (needResize) {
                    renderer.onSurfaceChanged(gl, width, height);
                } else if (eglHelper.surface != EGL10.EGL_NO_SURFACE) {
                    renderer.onDrawFrame(gl);

                    final int swap = eglHelper.swapBuffers();
                    switch (swap) {
                    case EGL10.EGL_SUCCESS:
                        break;
                    // The texture is kept, so the surface and context are released and recreated
                    // from scratch on the next passes.
                    case EGL11.EGL_CONTEXT_LOST:
                        LOG.info("Context lost. Waiting for re-aquire");
                        synchronized (lock) {
                            surfaceLost = true;
                            contextLost = true;
                        }
                        break;
                    default:
                        // any other error: drop the surface and recreate it
                        LOG.warn("eglSwapBuffer error: {}. Waiting or new surface", swap);
                        synchronized (lock) {
                            surfaceLost = true;
                        }
                        break;
                    }
                }
            }
        } catch (final InterruptedException e) {
            // interrupted while waiting: stop rendering
        } finally {
            // This also runs when initialize throws, so EGL objects are released and the exited
            // flag is still published to a waiting attach.
            eglHelper.finish();
            synchronized (lock) {
                exited = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Drops the GL10 and EGLConfig arguments, because vtm's renderer takes none of them.
     */
    static class MapRenderer extends org.oscim.renderer.MapRenderer implements GLSurfaceView.Renderer {
        public MapRenderer(Map mapDelegate) {
            super(mapDelegate);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            super.onDrawFrame();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            super.onSurfaceChanged(width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated();
        }
    }

    /**
     * Used only from the render thread. Each release method checks its sentinel first, so calling
     * one twice is harmless and finish can run in any state.
     */
    private static class EglHelper {
        private EGL10 egl;
        private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
        private EGLContext context = EGL10.EGL_NO_CONTEXT;
        private EGLSurface surface = EGL10.EGL_NO_SURFACE;
        private EGLConfig config;
        private final WeakReference<TextureView> textureView;

        private void releaseContext() {
            if (context == egl.EGL_NO_CONTEXT)
                return;

            if (!egl.eglDestroyContext(display, context))
                LOG.error("Could not destroy egl context. Display {}, Context {}", display, context);

            context = egl.EGL_NO_CONTEXT;
        }

        private void releaseSurface() {
            if (surface == egl.EGL_NO_SURFACE)
                return;

            if (!egl.eglDestroySurface(display, surface))
                LOG.error("Could not destroy egl surface. Display {}, Surface {}", display, surface);

            surface = egl.EGL_NO_SURFACE;
        }

        private void terminateDisplay() {
            if (display == egl.EGL_NO_DISPLAY)
                return;

            if (!egl.eglTerminate(display))
                LOG.warn("Could not terminate egl. Display {}", display);

            display = egl.EGL_NO_DISPLAY;
        }

        EglHelper(WeakReference<TextureView> textureView) {
            this.textureView = textureView;
        }

        /**
         * The display is obtained and initialised once and is kept across context loss. A context
         * is created only when none exists, and any failure throws out of run.
         */
        void initialize() {
            egl = (EGL10) EGLContext.getEGL();

            if (display == egl.EGL_NO_DISPLAY) {
                display = egl.eglGetDisplay(egl.EGL_DEFAULT_DISPLAY);
                if (display == egl.EGL_NO_DISPLAY)
                    throw new RuntimeException("eglGetDisplay failed");

                final int[] version = new int[2];
                if (!egl.eglInitialize(display, version))
                    throw new RuntimeException("eglInitialize failed");
            }

            if (textureView == null) {
                config = null;
                context = egl.EGL_NO_CONTEXT;
            } else if (context == egl.EGL_NO_CONTEXT) {
                config = new GlConfigChooser().chooseConfig(egl, display);
                // Requests an OpenGL ES 2 context.
                final int[] attrs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
                context = egl.eglCreateContext(display, config, egl.EGL_NO_CONTEXT, attrs);
            }

            if (context == egl.EGL_NO_CONTEXT)
                throw new RuntimeException("createContext");
        }

        /**
         * The old surface is always destroyed first. If the view has been garbage collected or EGL
         * returns no surface, this returns false. Otherwise the result depends on making the
         * context current.
         */
        boolean createSurface() {
            releaseSurface();
            final TextureView view = textureView.get();
            if (view != null) {
                // An attribute list holding only the terminator, so the default surface attributes
                // are used.
                final int[] value = {EGL10.EGL_NONE};
                final SurfaceTexture surfaceTexture = view.getSurfaceTexture();
                surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, value);
            } else {
                surface = egl.EGL_NO_SURFACE;
            }

            if ((surface == null) || (surface == egl.EGL_NO_SURFACE)) {
                final int error = egl.eglGetError();
                if (error == EGL10.EGL_BAD_NATIVE_WINDOW)
                    LOG.debug("createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
                return false;
            }

            return makeCurrent();
        }

        boolean makeCurrent() {
            if (!egl.eglMakeCurrent(display, surface, surface, context)) {
                LOG.warn("eglMakeCurrent: {}", egl.eglGetError());
                return false;
            }

            return true;
        }

        void finish() {
            releaseSurface();
            releaseContext();
            terminateDisplay();
        }

        GL10 getGL() {
            return (GL10) context.getGL();
        }

        /**
         * Returns EGL_SUCCESS, or the EGL error code that the run loop switches on.
         */
        int swapBuffers() {
            if (!egl.eglSwapBuffers(display, surface))
                return egl.eglGetError();
            else
                return EGL10.EGL_SUCCESS;
        }
    }
}
