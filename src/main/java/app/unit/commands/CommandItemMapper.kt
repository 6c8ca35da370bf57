package app.unit.commands

import app.commands.Command2

// Units listed in notAvailableFor are left out of the item's ids
fun Command2.toCommandItem(unitIds: LongArray): CommandItem {
    return CommandItem(
        ids = unitIds
            .filterNot { this.notAvailableFor.map { u -> u.id }.contains(it) }
            .toLongArray(),
        name = this.name,
        params = this.params,
        notifyOnly = !this.template?.fields.isNullOrEmpty() && this.params.isEmpty(),
        notAvailableFor = this.notAvailableFor,
    )
}
