/*
 * Singleton marker implementing ViewEvent, holding no fields or behavior of its own.
 */
package app.handlers

object Hidden : ViewEvent
