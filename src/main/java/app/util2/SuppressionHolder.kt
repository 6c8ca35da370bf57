/*
 * A single shared SuppressionHelper, exposed to Java as a plain static field.
 */
package app.util2

@JvmField
val helper: SuppressionHelper = SuppressionHelper()
