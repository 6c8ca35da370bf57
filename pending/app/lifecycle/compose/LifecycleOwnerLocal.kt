/*
 * Supplies one ProvidableCompositionLocal<LifecycleOwner>, looked up once when the object is
 * initialised. It reads Compose UI's LocalLifecycleOwner by reflection when that getter exists and
 * has no Deprecated annotation. Otherwise it creates a new static local whose default value
 * throws. getLifecycleOwnerLocal only returns the stored result.
 */
package app.lifecycle.compose

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

object LifecycleOwnerLocal {

    // Reuses the platform's LocalLifecycleOwner unless it is missing or marked deprecated
    private val lifecycleOwnerLocal: ProvidableCompositionLocal<LifecycleOwner> =
        findLifecycleOwnerLocal() ?: staticCompositionLocalOf { missingLifecycleOwner() }

    private fun findLifecycleOwnerLocal(): ProvidableCompositionLocal<LifecycleOwner>? {
        return try {
            val composeClass = LifecycleOwner::class.java.classLoader
                ?.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
                ?: return null

            val getterMethod = composeClass.getMethod("getLocalLifecycleOwner")

            // Only annotations visible at runtime on the getter are checked here.
            val isDeprecated = getterMethod.annotations.any { annotation ->
                annotation is Deprecated
            }

            if (isDeprecated) {
                null
            } else {
                // A result that is not a ProvidableCompositionLocal gives null through the safe
                // cast; the generic type argument cannot be checked at runtime.
                getterMethod.invoke(null) as? ProvidableCompositionLocal<LifecycleOwner>
            }
        } catch (t: Throwable) {
            // Any failure, such as a missing class or method or an invocation error, falls back to
            // null, so the throwing fallback local is created instead.
            null
        }
    }

    /**
     * Default factory of the fallback local: reading it in a composition where no value was
     * provided throws.
     */
    private fun missingLifecycleOwner(): LifecycleOwner {
        throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
    }

    fun getLifecycleOwnerLocal(): ProvidableCompositionLocal<LifecycleOwner> {
        return lifecycleOwnerLocal
    }
}
