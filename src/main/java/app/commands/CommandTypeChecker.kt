/*
 * Treats a type string as custom when it equals none of the three built-in CommandType values; the
 * comparison is exact and case-sensitive.
 */
package app.commands

object CommandTypeChecker {
fun isCustomType(type: String): Boolean = CommandType.entries.none { it.value == type }
}
