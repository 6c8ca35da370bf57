/*
 * Describes a command as Gson reads it, mapping its short JSON keys to readable property names.
 */
package com.jalberix.wialon.remote.commands

import com.google.gson.annotations.SerializedName

class Command(
    @SerializedName("n")
    val name: String,
    @SerializedName("c")
    val commandType: String,
    @SerializedName("p")
    val params: String,
    @SerializedName("a")
    val accessLevel: Long,
    @SerializedName("t")
    val linkType: String
)
