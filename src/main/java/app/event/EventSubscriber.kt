package app.event

/**
 * Интерфейс для подписки на события и отписки.
 */
interface EventSubscriber {
    fun unsubscribe(subscriberId: String)
    /**
     * Returns a fresh id for unsubscribe; EventManager ignores unknown ids.
     */
    fun listen(event: EventType, listener: () -> Unit): String

    /**
     * The name most subscribers call; it subscribes exactly as listen does.
     */
    fun subscribe(event: EventType, listener: () -> Unit): String = listen(event, listener)
}
