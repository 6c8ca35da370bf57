package com.jalberix.wialon.remote.item

import ji.c_2

/**
 * Every property defaults to null, so an instance can be built with no arguments and only the
 * fields present filled in.
 */
data class File(
    @c_2("n") var name: String? = null,
    var creationTime: Long? = null,
    var lastModificationTime: Long? = null,
)
