package app.usecase

/**
 * Used to indicate that an entity have a name. This is useful for sorting elements.
 */
abstract class Named {
    /**
     * Sort key used by sortByName, compared in natural order.
     */
    abstract val name: String
}
