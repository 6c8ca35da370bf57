/*
 * Tree node: a keyed, named profile type with optional child types.
 */
package com.jalberix.wialon.remote.item

data class ProfileType(
    var key: String? = null,
    var name: String? = null,
    var comment: String? = null,
    var items: List<ProfileType>? = null
)
