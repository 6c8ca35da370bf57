/*
 * Gson fills body from the JSON key "body".
 */
package com.jalberix.wialon.data.model

import com.google.gson.annotations.SerializedName

class MessageContents(
    @field:SerializedName("body") var body: String? = null
)
