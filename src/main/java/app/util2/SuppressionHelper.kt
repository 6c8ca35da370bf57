/*
 * Adds and reads suppressed exceptions on a Throwable through reflection. When a method is not
 * found, adding does nothing and reading gives an empty list. The class is open so a subclass can
 * replace each behaviour, including the Random source.
 */
package app.util2

import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): Random = Random.Default

    open fun getSuppressed(exception: Throwable): List<Throwable> {
        val result = SuppressedMethods.getSuppressedMethod?.invoke(exception)
        // A missing method or a null result yields an empty list.
        return (result as Array<Throwable>?)?.asList() ?: emptyList()
    }

    // методы Throwable, найденные через рефлексию
    private object SuppressedMethods {
        /**
         * Looked up once, when SuppressedMethods is first used. It is null if Throwable has no
         * public addSuppressed taking one Throwable.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { method ->
            method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
        }
        val getSuppressedMethod: Method? = Throwable::class.java.methods.find { method ->
            method.name == "getSuppressed"
        }
    }
}
