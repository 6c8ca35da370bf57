// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which needs
// Google Play services and a Firebase project and cannot run here. Values are the in-app defaults
// (setDefaultsAsync); nothing is fetched, so fetchAndActivate and activate report no change.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = mutableMapOf<String, String>()

    fun getBoolean(key: String): Boolean =
        defaults[key]?.let { it.equals("true", ignoreCase = true) || it == "1" } ?: DEFAULT_VALUE_FOR_BOOLEAN

    fun getString(key: String): String = defaults[key] ?: DEFAULT_VALUE_FOR_STRING

    fun getLong(key: String): Long = defaults[key]?.toLongOrNull() ?: DEFAULT_VALUE_FOR_LONG

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    /** Reads a defaults XML resource: entries of key and value under defaultsMap. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        appContext()?.let { context -> readDefaults(context, resourceId) }
        return Tasks.forResult(null)
    }

    /**
     * Unlike the library, nothing is fetched; the task completes at once with false.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun activate(): Task<Boolean> = Tasks.forResult(false)

    /**
     * The listener is dropped and never called, unlike the library's real-time updates, and
     * removing the registration does nothing.
     */
    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration =
        ConfigUpdateListenerRegistration { }

    private fun appContext(): Context? = try {
        FirebaseApp.getInstance().applicationContext
    } catch (e: IllegalStateException) {
        null
    }

    private fun readDefaults(context: Context, resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> key?.let { defaults[it] = parser.text }
                }
                XmlPullParser.END_TAG -> tag = null
            }
            parser.next()
        }
    }

    companion object {
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_STRING = ""
        const val DEFAULT_VALUE_FOR_LONG = 0L

        private val shared by lazy { FirebaseRemoteConfig() }

        /**
         * This needs no initialized FirebaseApp, unlike the library, which throws
         * IllegalStateException in that case.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
