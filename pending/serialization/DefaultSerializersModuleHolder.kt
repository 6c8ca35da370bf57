/*
 * Holds a single SerializersModuleImpl built from five empty maps and false, which getModule
 * returns unchanged.
 */
package serialization

object DefaultSerializersModuleHolder {
    private val module: SerializersModule = SerializersModuleImpl(
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        false,
    )

    fun getModule(): SerializersModule = module
}
