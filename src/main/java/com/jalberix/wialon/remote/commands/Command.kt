package com.jalberix.wialon.remote.commands

import serialization.JsonName

/**
 * Maps the single-letter wire keys "n", "c", "p", "a" and "t" to readable properties.
 */
class Command(
    @JsonName("n")
    val name: String,
    @JsonName("c")
    val commandType: String,
    @JsonName("p")
    val params: String,
    @JsonName("a")
    val accessLevel: Long,
    @JsonName("t")
    val linkType: String
)
