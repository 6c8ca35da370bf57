/*
 * Plain holder for one command as the commands list shows it, built from a loaded command.
 */
package app.unit.commands

import com.jalberix.wialon.domain.entities.AppUnit

class CommandItem(
    val ids: LongArray = longArrayOf(),
    val name: String = "",
    val params: String = "",
    val notifyOnly: Boolean = false,
    val notAvailableFor: List<AppUnit> = arrayListOf(),
)
