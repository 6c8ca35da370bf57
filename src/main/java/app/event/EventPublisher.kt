package app.event

/**
 * Интерфейс для публикации событий в общую шину.
 */
interface EventPublisher {
    /**
     * Returns at once; EventManager emits the event later on a background coroutine.
     */
    fun notify(event: EventType)

    /**
     * The name most publishers call; it posts the event exactly as notify does.
     */
    fun publish(event: EventType) = notify(event)
}
