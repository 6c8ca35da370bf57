/*
 * Lightweight unit record that exposes its name through the Named base type.
 */
package com.jalberix.wialon.domain.entities

import app.usecase.Named

/**
 * Icon URL and track speed may be null.
 */
data class SimpleUnit(
    val id: Long,
    override val name: String,
    val iconUrl: String?,
    val trackSpeed: String?
): Named()
