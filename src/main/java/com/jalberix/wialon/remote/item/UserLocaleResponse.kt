package com.jalberix.wialon.remote.item

import ji.c_2

/**
 * Carries the user's date-time format string and first week day.
 */
class UserLocaleResponse(
    @c_2("fd") val dateTimeFormate: String,
    @c_2("wd") val firstWeekDay: Int
)
