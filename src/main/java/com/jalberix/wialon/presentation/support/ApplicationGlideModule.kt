/*
 * Sets up Glide's network loading by Android version. Above API 28 the default components are
 * registered, while on API 28 and below the GlideUrl-to-InputStream loader is replaced by an
 * OkHttp loader built on the client from UnsafeClientFactory.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import app.list.UnsafeClientFactory
import java.io.InputStream

@GlideModule
class ApplicationGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The check is strict, so API 28 itself takes the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            super.registerComponents(context, glide, registry)
        } else {
            // Older Android versions load images through the app's own OkHttp client
            val okHttpClient = UnsafeClientFactory.createUnsafeClient()
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(okHttpClient)
            )
        }
    }

}
