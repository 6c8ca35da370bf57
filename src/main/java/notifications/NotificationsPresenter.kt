/*
 * Drives a notification list screen: it caches messages and notification names, reads and writes
 * the selected name through the session, and pushes results to an attached view. Most operations
 * start an asynchronous use case and carry on in its result callback. Removal operations clear the
 * cache, mark messages removed and then call reloadNotificationNames to re-check the selection. A
 * full reload in renameTemplate runs a fixed chain: all messages, then all names, then server
 * time, then unread names, then updateNamesView. A failed use case is logged and ends that chain.
 */
package notifications

import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.notifications4.DeleteNotificationsUseCase
import app.notifications4.GetAllNotificationTemplatesUseCase
import app.notifications4.GetNotificationByNameUseCase
import app.notifications4.GetNotificationHistoryUseCase
import app.notifications4.GetNotificationResourceUseCase
import app.notifications4.GetNotificationTypesUseCase
import app.notifications4.RemoveNotificationsUseCase
import app.notifications4.UpdateNotificationsUseCase
import app.styleable.Logger2
import app.usecase.NaturalOrderComparator
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime

/**
 * The view is reached only through withView, and event handlers are registered through
 * subscribeOnce and unsubscribe from EventRegistry.
 */
class NotificationsPresenter(
		subscriber: EventSubscriber,
		private val navigator: Navigator,
		private val refreshMessages: GetNotificationHistoryUseCase,
		private val nextMessages: GetNotificationResourceUseCase,
		private val serverTime: SessionStateTask,
		private val allNames: GetAllNotificationTemplatesUseCase,
		private val newMessages: GetNotificationByNameUseCase,
		private val markAllRead: DeleteNotificationsUseCase,
		private val markRemoved: RemoveNotificationsUseCase,
		private val markRemovedExcept: UpdateNotificationsUseCase,
		private val unreadNamesQuery: GetNotificationTypesUseCase,
		private val analytics: PostAnalyticsEvent,
		private val session: AppSession
) : EventRegistry<NotificationsContract.NotificationsView>(subscriber), NotificationsContract.NotificationsPresenter {

    /**
     * Posts the view analytics event and then opens one message, choosing the map screen only when
     * both coordinates are present.
     */
    override fun openNotification(message: NotificationMessage) {
        analytics.withEvent(AnalyticsEvent("notifications_view")).execute { }

        // A message with just one coordinate goes to the screen without a location.
        if (message.latitude != null && message.longitude != null) {
            navigator.showUnitNotificationAtLocation(
					message.unit!!.id,
					message.unit!!.name,
					message.latitude!!,
					message.longitude!!,
					message.notificationName,
					message.text,
					message.formattedTime,
					message.unit!!.iconUrl!!)
        } else {
            navigator.showUnitNotification(
					message.unit!!.id,
					message.unit!!.name,
					message.notificationName,
					message.text,
					message.formattedTime,
					message.unit!!.iconUrl!!)
        }

    }

    /**
     * Cache of messages for all names, filled by renameTemplate and grown by incoming messages;
     * null until the first full reload.
     */
    private var messages: MutableList<NotificationMessage>? = null
    /**
     * Known notification names, without the empty entry that getFilter adds.
     */
    private var names: List<String>? = null
	/**
	 * Stored by loadUnreadNames.
	 */
	private var unreadNames: List<String>? = null
	/**
	 * Search text held across the reload chain; renameTemplate stores null in place of an empty
	 * string, so a non-null value is never empty.
	 */
	private var pendingSearch: String? = null

	/**
	 * Keeps the selected name valid against the current templates without reloading messages when
	 * the selection still exists.
	 */
	fun reloadNotificationNames() {
		allNames
				.execute { result ->
					result.fold({
						Logger2.log("Could not get all notification names")
					}, { templates ->
						val notificationNames = templates.mapNotNull { it.name }
						names = notificationNames

						// With no templates left, the selection is reset to the empty name and the
						// list is cleared.
						if (notificationNames.isEmpty()) {
							deleteTemplate("")
							withView {
								it.clearNotifications()
								it.showLoadingIndicator()
								it.showRefreshing()
							}
						} else if (!notificationNames.contains(getSelectedName())) {
							// An invalid selection moves to the sole name if exactly one exists,
							// otherwise to the empty name; for example names [A, B] with selection
							// C gives "".
							val newName = if (notificationNames.size == 1) {
								notificationNames.single()
							} else {
								""
							}
							deleteTemplate(newName)
							filterByName(newName)
							notifySelectedName()
							withView { it.showEmptyState() }
						}
					})
				}
	}

	/**
	 * The branch is chosen by the session's selected name, not by notificationName, so callers
	 * store the selection first, as setSearchQuery and reloadNotificationNames do.
	 */
	override fun filterByName(notificationName: String, fromListeners: Boolean) {

        if (fromListeners) {
            analytics.withEvent(AnalyticsEvent("notifications_filter")).execute { }
        }

        val current = messages
        val localeName = getSelectedName()
		// With no selection and a non-empty cache, the cached messages are shown and no request is
		// made.
		if (localeName.isEmpty() && current != null && current.isNotEmpty()) {
            withView {
                it.showNotifications(current)

                markAllRead
						.setName(notificationName)
						.execute { result ->
							result.fold({
                                Logger2.log("Could not mark all notification messages as read")
                            }, {

                            })
                        }
            }
            return
        } else if (localeName.isEmpty()) {
            withView { it.hideNotifications() }
        }

        // Reached when a name is selected or the cache is empty; the fetched messages are shown
        // but not stored in the cache.
        refreshMessages.setNameAndLimit(notificationName).execute { result ->
            result.fold({
                Logger2.log("Could not refresh notification messages")
            }, { messages ->
                withView {

                    if (messages.isNotEmpty()) {
                        it.showNotificationList()
                        it.hideProgress()
                        it.showNotifications(messages)

                        markAllRead
								.setName(notificationName)
								.execute { result ->
                                    result.fold({

                                    }, {
                                    })
                                }

                    } else {
                        it.clearNotifications()
                        it.showLoadingIndicator()
                    }

                    // Called on both paths, after the list is shown or cleared.
                    it.showErrorMessage()
                }
            })
        }
    }

    fun getSelectedName() = session.getCheckedNotificationName()

    /**
     * Clears the whole cache, not just the matching messages, and lets the reload that follows a
     * successful update bring the screen back in line.
     */
    override fun saveIntervals(selectedName: String, ids: List<Pair<Long, Long>>) {
		val messagesToDelete = ids.mapNotNull { pair ->
			messages?.filter { it.notificationName == selectedName && it.time == pair.first && it.unit!!.id == pair.second }
		}.flatten()

		messages?.clear()
		markRemovedExcept.setPairs(ids, selectedName).execute { result ->
			result.fold(
					{
						Logger2.log("Could not mark notifications as removed")
					},
					{
						reloadNotificationNames()
                    }
            )
        }
    }

    /**
     * Clears the cache and marks removed with the arguments null and true, then re-checks the
     * selected name on success.
     */
    override fun loadNotifications() {
        messages?.clear()
		markRemoved.setParams(null, true)
				.execute { result ->
					result.fold(
							{
								Logger2.log("Could not mark notifications as removed")
							},
							{
								reloadNotificationNames()
							}
					)
				}
	}

    override fun refreshNotifications() {
        // Captured once, when the handlers are registered. Later selection changes are not seen by
        // the restore callbacks below.
        val localeName = getSelectedName()

        // Session restore and connectivity restore take the same step: a full reload keeping any
        // pending search when no name was selected, otherwise a fetch for that name.
        onSessionRestored = {
            if (localeName.isEmpty()) {
				renameTemplate(pendingSearch)
            } else {
                filterByName(localeName)
            }
        }

        subscribeOnce(EventType.CONNECTIVITY_RESTORED) {
            if (localeName.isEmpty()) {
				renameTemplate(pendingSearch)
            } else {
                filterByName(localeName)
            }
        }

        // Incoming messages are merged into the cache rather than triggering a reload, unless the
        // cache is missing or empty.
        subscribeOnce(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            newMessages.setName("").execute { result ->
                result.fold({
                    Logger2.log("Could not get new notification messages")
                }, { messages ->
                    withView {
                        val all = this@NotificationsPresenter.messages
                        val selectedName = getSelectedName()
                        if (all == null || all.isEmpty()) {
                            // With nothing cached there is no list to merge into, so a full reload
                            // without search runs instead.
                            renameTemplate(null)
                        } else {
                            all.addAll(messages)

                            // A single message needs no sorting; otherwise the merged cache is put
                            // back in TimeComparator order.
                            if (all.size > 1) {
                                val comparator = TimeComparator()
                                all.sortWith(comparator)
                            }

                            // Names seen only in the new messages are added so they show up in the
                            // filter.
                            addMissingNames(messages)

                            if (selectedName.isEmpty()) {
								it.appendNotifications(messages)
							} else {
								// The cache keeps every new message, but the view only gets those
								// matching the current selection.
								val filtered = messages.filter { it.notificationName == selectedName }
                                it.appendNotifications(filtered)
                            }

                            // Marks read for the selected name, or with the empty name when none
                            // is selected.
                            markAllRead
									.setName(selectedName)
									.execute {
                                        result ->
                                        result.fold({
                                            Logger2.log("Could not mark all notification messages as read")
                                        }, {
                                        })
                                    }

                        }
                    }
                })
            }
        }
    }

    /**
     * Only stores the given name as the selected one in the session; nothing is reloaded.
     */
    override fun deleteTemplate(notificationName: String) {
        session.setCheckedNotificationName(notificationName)
    }

    /**
     * Clears the cache and marks removed for this name with false as the second argument, then
     * re-checks the selection.
     */
    override fun selectTemplate(notificationName: String) {
        this.messages?.clear()
		this.markRemoved
				.setParams(null, false, notificationName)
				.execute { result ->
					result.fold(
							{
								Logger2.log("Could not mark notifications as removed")
							},
							{
								reloadNotificationNames()
							}
					)
				}
	}

	/**
	 * Full reload: the fetch with the empty name fills the cache, and loadAllNames starts the rest
	 * of the chain.
	 */
	override fun renameTemplate(text: String?) {

        pendingSearch = text?.takeIf { it.isNotEmpty() }

        withView { it.hideNotifications() }

        refreshMessages.setNameAndLimit("").execute { result ->
            result.fold({
                Logger2.log("Could not refresh notification messages")
            }, { all ->
                messages = all.toMutableList()
                loadAllNames()
            })
        }

	}

    /**
     * Removes matching messages from the cache by (time, unit id) pairs before the removal
     * request; for example the pair (100, 7) drops every cached message with time 100 from unit 7,
     * whatever its name.
     */
    override fun setIntervals(ids: List<Pair<Long, Long>>) {
        for (i in ids) {
            messages?.removeAll {
                it.time == i.first && it.unit!!.id == i.second
            }
        }

		markRemoved
				.setParams(ids)
				.execute { result ->
					result.fold(
							{
								Logger2.log("Could not mark notifications as removed")
                            },
							{
								reloadNotificationNames()
							}
					)
				}
	}

    /**
     * Same as saveIntervals, but the update gets no selected name.
     */
    override fun setSelectedIntervals(ids: List<Pair<Long, Long>>) {
		val messagesToDelete = ids.mapNotNull { pair ->
			messages?.filter { it.time == pair.first && it.unit!!.id == pair.second }
		}.flatten()

		messages?.clear()

		markRemovedExcept.setPairs(ids).execute { result ->
			result.fold(
					{
						Logger2.log("Could not mark notifications as removed")
					},
					{
						reloadNotificationNames()
                    }
            )
        }
    }

	/**
	 * Stops handling incoming messages; the connectivity handler stays registered.
	 */
	override fun clearFilter() {
		unsubscribe(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED)
	}

	/**
	 * Returns null until names are loaded or when none exist; otherwise the selection index is 0
	 * when the selected name is missing from the list.
	 */
	override fun getFilter(): NotificationsContract.NotificationsPresenter.NotificationFilterByName? {
		val current = names
		val localeName = getSelectedName()
		if (current == null || current.isEmpty()) {
			return null
		}

		var displayNames: List<String> = names!!

		// With more than one name, an empty entry is added and the list is sorted in natural
		// order; a single name gets no empty entry, so the selection "" on [A] falls back to index
		// 0, which is A.
		if (displayNames.size > 1) {
			val mutableNames = mutableListOf("")
			mutableNames.addAll(displayNames)
			displayNames = mutableNames.sortedWith(Comparator { s1, s2 -> return@Comparator compareNames(s1, s2) })
		}

		val index = if (displayNames.contains(localeName)) displayNames.indexOf(localeName) else 0

		return NotificationsContract.NotificationsPresenter.NotificationFilterByName(displayNames, index)
	}

	/**
	 * Does nothing before names are loaded; otherwise picks the query when it is a known name,
	 * else the sole name, else "".
	 */
	override fun setSearchQuery(name: String) {
		val namedList = names
		if (namedList == null || namedList.isEmpty()) {

		} else {
			val newName = when {
				namedList.contains(name) -> name
				namedList.size == 1 -> namedList.single()
				else -> ""
			}

			deleteTemplate(newName)
			filterByName(newName)
			notifySelectedName()
			withView { it.showEmptyState() }
		}
	}

	/**
	 * A new comparator is created for each comparison.
	 */
	private fun compareNames(s1: String, s2: String) = NaturalOrderComparator().compare(s1, s2)

	// Orders messages newest first.
	class TimeComparator : Comparator<NotificationMessage> {
		override fun compare(first: NotificationMessage, second: NotificationMessage): Int {
			// For times 100 and 200, compareValues(200, 100) is positive, so the message with time
			// 200 comes first.
			return compareValues(second.time, first.time)
		}
	}

	/**
	 * Second step of the reload chain; a failure here leaves the names from earlier in place and
	 * stops the chain.
	 */
	private fun loadAllNames() {
        allNames.execute { result ->
            result.fold({
                Logger2.log("Could not get all notification names")
            }, { notificationNames ->
                names = notificationNames.mapNotNull { it.name }
                loadServerTime()
            })
        }
    }

    private fun loadServerTime() {
        serverTime.execute { result ->
            result.fold({
                Logger2.log("Could not get server time with timezone")
            }, { serverTime ->
                withView {
                    // Server time is shown before the unread names are requested, and the next
                    // step runs inside this view block.
                    it.showServerTime(serverTime as ServerTime)
                    loadUnreadNames()
                }
            })
        }
    }

	/**
	 * Last request in the chain, after which the view is rebuilt from the cache and the names.
	 */
	private fun loadUnreadNames() {
        unreadNamesQuery.execute { result ->
            result.fold({
                Logger2.log("Could not get unread notification names")
            }, { unreadNotificationsNames ->
                unreadNames = unreadNotificationsNames.toMutableList()
                updateNamesView()
            })
        }
    }

    /**
     * With no pending search, a non-empty cache is shown and an empty one resets the selection; a
     * pending search skips both and is applied at the end instead.
     */
    private fun updateNamesView() {
        withView {

            if (names.isNullOrEmpty()) {
                it.clearNotifications()
                it.showLoadingIndicator()
                it.showErrorMessage()
                it.showRefreshing()
            } else {
                it.showErrorMessage()
                it.showEmptyState()
            }

			if (pendingSearch == null && messages != null && messages!!.isNotEmpty()) {
                it.showNotificationList()
                it.hideProgress()
                it.showNotifications(messages!!)

                // With exactly one name it becomes the selection directly; otherwise the stored
                // selection is applied through filterByName.
                if (names == null || names!!.size != 1) {
                    filterByName(session.getCheckedNotificationName())
                    notifySelectedName()
                } else {
                    deleteTemplate(names!![0])
                    notifySelectedName()
                }

                markAllRead
                        .setName("")
                        .execute { }

                it.showErrorMessage()

            } else if (pendingSearch == null) {
                deleteTemplate("")
                notifySelectedName()
                it.clearNotifications()
                it.showLoadingIndicator()
                it.showErrorMessage()
            }

			// The search is applied only after names are loaded, because setSearchQuery does
			// nothing without them, and it is then cleared so later reloads do not repeat it.
			if (!pendingSearch.isNullOrEmpty()) {
                setSearchQuery(pendingSearch!!)
				pendingSearch = null
				it.showErrorMessage()
			}
		}
	}

	/**
	 * Shows the name at the filter's index, with a bounds check before reading it.
	 */
	private fun notifySelectedName() {
		val filter = getFilter()
		if (filter != null && filter.names.size > filter.checkedNameIndex) {
			val name = filter.names[filter.checkedNameIndex]

			withView { it.showNotificationName(name) }
		}
	}

	/**
	 * Appends unknown names in order of first appearance, each only once; for example names [A]
	 * and new messages A, B, B, C give [A, B, C]. Nothing is added before names are loaded.
	 */
	private fun addMissingNames(newMessages: List<NotificationMessage>) {

		if (names != null) {
			val newNames: MutableList<String> = mutableListOf()
			for (i in newMessages) {
				if (!names!!.contains(i.notificationName) && !newNames.contains(i.notificationName)) {
					newNames.add(i.notificationName)
				}
			}

			if (newNames.isNotEmpty()) {
				names = names?.plus(newNames)

				withView {
					it.showEmptyState()
					notifySelectedName()
				}
			}
		}
	}

	companion object
}
