/*
 * Public entry point that returns the shared module held by DefaultSerializersModuleHolder.
 */
package serialization

public object SerializersModuleProvider {
    public fun getModule(): SerializersModule {
        return DefaultSerializersModuleHolder.getModule()
    }
}
