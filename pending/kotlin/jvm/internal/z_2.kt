/*
 * Wraps a Java class as an h_2 whose b() returns it. Equality and hash use only that class, not
 * moduleName.
 */
package kotlin.jvm.internal

class z_2(
    private val jClass: Class<*>,
    private val moduleName: String
) : h_2 {
    override fun b(): Class<*> = jClass

    override fun equals(other: Any?): Boolean =
        other is z_2 && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
