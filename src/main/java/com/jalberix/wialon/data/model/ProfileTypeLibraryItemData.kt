/*
 * Holds one profile type library entry; all three fields are nullable and default to null.
 */
package com.jalberix.wialon.data.model

data class ProfileTypeLibraryItemData(
        var key: String? = null,
        var name: String? = null,
        var comment: String? = null
)
