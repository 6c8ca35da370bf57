package app.di2

import startup.Initializer

/**
 * The application-wide component that App builds once: what the Application itself needs from
 * the object graph.
 */
interface ComponentHolder {

    fun appInitializer(): Initializer
}
