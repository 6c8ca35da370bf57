/*
 * Holds two optional lists: command strings and integer-integer-string setting triples.
 */
package com.jalberix.wialon.domain.entities.video

data class VideoUnit(
    var videoCommands: List<String>?,
    var videoSettings: List<Triple<Int, Int, String>>?
)
