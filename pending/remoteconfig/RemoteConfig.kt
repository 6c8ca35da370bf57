/*
 * Exposes the FirebaseRemoteConfig singleton through a remoteConfig property on the provider.
 */
package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import firebase.FirebaseRemoteConfigProvider

val FirebaseRemoteConfigProvider.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
