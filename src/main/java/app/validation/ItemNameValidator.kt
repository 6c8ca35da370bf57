package app.validation

// Rejects names with quotes, braces, backslashes or a leading space.
fun isValidItemName(itemName: String): Boolean {
    // An empty name and trailing spaces still pass.
    if (itemName.contains("\"")
        || itemName.contains("{")
        || itemName.contains("}")
        || itemName.contains("\\")
        || itemName.startsWith(" ")
    ) {
        return false
    }
    return true
}
