package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL

/**
 * Android's EGL context handle as far as the host can have it (see javax/microedition/khronos/egl/EGLContext.kt):
 * Android makes the context's GL with it, whose class binds its native part as it loads; here the GL is
 * made when first asked for, so EGL10.EGL_NO_CONTEXT can be made without it.
 */
class EGLContextImpl(@JvmField var mEGLContext: Long) : EGLContext() {
    private val gl by lazy { GLImpl() }

    override fun getGL(): GL = gl

    override fun equals(other: Any?) = this === other || other is EGLContextImpl && other.mEGLContext == mEGLContext

    override fun hashCode() = 31 * 17 + (mEGLContext xor (mEGLContext ushr 32)).toInt()
}
