package com.jalberix.wialon.data.model

import ji.c_2

/**
 * body defaults to null, so readers must handle its absence.
 */
class MessageContents(
    @field:c_2("body") var body: String? = null
)
