/*
 * Optional formatted charge text, read from Charge's "format" field.
 */
package com.jalberix.wialon.remote.model

data class ChargeFormattedValue(val charge: String?)
