/*
 * Sealed contract for building one serializer from a list of serializers.
 */
package serialization

public sealed class ContextualBuilder {
    public abstract fun createSerializer(typeSerializers: List<wu.b_2<*>>): wu.b_2<*>
}
