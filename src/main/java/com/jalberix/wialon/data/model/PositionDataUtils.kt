/*
 * Checks a possibly null PositionData for a usable position by comparing latitude and longitude
 * with exactly 0.0, and checks whether its flag is non-null.
 */
@file:JvmName("PositionDataKt")

package com.jalberix.wialon.data.model

fun PositionData?.isValid() = this != null
        && this.latitude != 0.0
        && this.longitude != 0.0

fun PositionData?.isInvalid() = this == null || (this.latitude == 0.0 && this.longitude == 0.0)

fun PositionData.isZeroPosition() = this.latitude == 0.0 && this.longitude == 0.0

fun PositionData.hasFlag() = this.flag != null
