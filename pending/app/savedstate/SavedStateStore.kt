package app.savedstate

import android.os.Bundle
import k4.c_2
import ou.y_2
import z8.g_2
import z8.k_2

class SavedStateStore(initialState: Map<String, Any?> = emptyMap()) {
    private val values = initialState.toMutableMap()

    private val savedStateProviders = mutableMapOf<String, g_2.b_2>()
    private val valueProviders = mutableMapOf<String, y_2<Any?>>()
    private val liveValues = mutableMapOf<String, y_2<Any?>>()

    fun getSavedStateProvider(): g_2.b_2 {
        return savedStateProvider
    }

    private val savedStateProvider: g_2.b_2 =
        g_2.b_2 { saveState(this) }

    /**
     * Values from liveValues are written first and provider values second, so a provider wins when
     * both use one key. Each loop runs over a toMap copy.
     */
    private fun saveState(holder: SavedStateStore): Bundle {
        // Update all of the values from liveValues and savedStateProviders into map
        holder.liveValues.toMap().forEach { (key, valueProvider) ->
            holder.set(key, valueProvider.value)
        }

        holder.savedStateProviders.toMap().forEach { (key, savedStateProvider) ->
            holder.set(key, savedStateProvider.a())
        }

        // Then build the Bundle from map
        val map = holder.values.map { (key, value) -> key to value }.toTypedArray()
        val bundle = c_2.a(*map)
        k_2.a(bundle)
        return bundle
    }

    /**
     * Gets a value from the SavedState object associated with the given key.
     */
    fun <T> get(key: String): T? {
        // A live value takes precedence. A null live value falls through to the stored value.
        return try {
            liveValues[key]?.value as T? ?: values[key] as T?
        } catch (_: ClassCastException) {
            remove<T>(key)
            null
        }
    }

    /**
     * Removes a value or value provider from the SavedState object associated with the given key and
     * returns the saved value.
     */
    fun <T> remove(key: String): T? {
        // savedStateProviders is left as is, so a registered provider writes the key back on the
        // next save.
        val latestValue = values.remove(key)
        valueProviders.remove(key)
        liveValues.remove(key)
        @Suppress("UNCHECKED_CAST")
        return latestValue as T?
    }

    /**
     * Stores [value] under [key] and passes it on to any flows registered for that key.
     */
    fun <T> set(key: String, value: T) {
        values[key] = value
        valueProviders[key]?.value = value
        liveValues[key]?.value = value
    }
}
