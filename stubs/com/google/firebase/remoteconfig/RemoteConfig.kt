// Stand-in for the Kotlin extension of firebase-config (see FirebaseRemoteConfig.kt).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
