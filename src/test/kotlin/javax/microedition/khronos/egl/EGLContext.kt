package javax.microedition.khronos.egl

import com.google.android.gles_jni.EGLImpl
import javax.microedition.khronos.opengles.GL

/**
 * Android's EGLContext as far as the host (Robolectric, which loads javax.* from the plain framework
 * jar) can have it: Android makes its EGL at once, whose class binds its native part as it loads; here
 * the EGL is made when first asked for, so EGL's constants (EGL10.EGL_NO_CONTEXT, ...) can be read
 * without it. VTM's map view reads them as it is made; its render thread, the only caller of getEGL,
 * waits for a surface that never comes on this host.
 */
abstract class EGLContext {
    abstract fun getGL(): GL

    companion object {
        @JvmStatic
        fun getEGL(): EGL = EGLImpl()
    }
}
