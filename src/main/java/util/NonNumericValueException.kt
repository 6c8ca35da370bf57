package util

/**
 * Thrown when a sensor value that should be a number arrives as text.
 */
class NonNumericValueException : Exception("Sensor value is not numeric")
