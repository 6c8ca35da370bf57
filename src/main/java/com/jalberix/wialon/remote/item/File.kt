/*
 * Gson model for a file entry whose name is read from key "n".
 */
package com.jalberix.wialon.remote.item

import com.google.gson.annotations.SerializedName

data class File(
    @SerializedName("n") var name: String? = null,
    var creationTime: Long? = null,
    var lastModificationTime: Long? = null,
)
