/*
 * Sealed lookup contract for contextual serializers by class and type arguments, polymorphic ones
 * by serialized name, or by value; each lookup may return null.
 */
package serialization

public sealed class SerializersModule {
    public abstract fun <T> getContextual(
        kClass: gu.c_2<T>,
        typeArgs: List<wu.b_2<*>> = listOf(),
    ): wu.b_2<T>?

    public abstract fun <T> getPolymorphic(baseClass: gu.c_2<in T>, serializedClassName: String): wu.a_2<T>?

    public abstract fun <T> getSerializerForValue(baseClass: gu.c_2<in T>, value: T): wu.l_2<T>?
}
