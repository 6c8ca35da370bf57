package com.jalberix.wialon.remote.model

/**
 * Account features of a login reply: unlim and the services ("svcs") with their state.
 */
class Features {
    var unlim: Boolean? = null
    var allowedServices: Map<String, Int>? = null

    val isUnlim: Boolean?
        get() = unlim
}
