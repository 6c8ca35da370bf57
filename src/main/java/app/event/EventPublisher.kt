package app.event

/**
 * Интерфейс для публикации событий в общую шину.
 */
interface EventPublisher {
    /**
     * Returns at once; EventManager emits the event later on a background coroutine.
     */
    fun notify(event: EventType)
}
