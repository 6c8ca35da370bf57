/*
 * Lists the notification types the user may create as clickable rows. The list is built once, when
 * the adapter is constructed, from ViewState flags. Each type appears when isPremium is set or
 * when its own flag is set, so later flag changes do not reach an existing adapter. Each row shows
 * an icon and a localized title and passes its type to the onItemClick callback supplied by the
 * caller.
 */
package notification.type

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.inflate
import app.prefs.ViewState
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.support.views.IconImageView
import com.jalberix.wialon_local_1504.R

internal class NotificationTypeAdapter(
    private val onItemClick: (NotificationType) -> Unit,
) : RecyclerView.Adapter<NotificationTypeAdapter.NotificationTypeViewHolder>() {
    /**
     * Row order is fixed as geofences, speed, SOS and then parameter in message, with hidden types
     * simply left out. If no flag is set, the list is empty.
     */
    private val items: List<NotificationTypeItem> = buildList {
        if (ViewState.isPremium || ViewState.canFollow) {
            this += NotificationTypeItem(
                icon = R.drawable.ic_notification_type_geofences,
                type = NotificationType.GEOFENCES,
            )
        }
        if (ViewState.isPremium || ViewState.canShowAltitude) {
            this += NotificationTypeItem(
                icon = R.drawable.ic_notification_type_speed,
                type = NotificationType.SPEED,
            )
        }
        if (ViewState.isPremium || ViewState.isLegendVisible) {
            this += NotificationTypeItem(
                icon = R.drawable.ic_notification_type_sos,
                type = NotificationType.SOS,
            )
        }

        if (ViewState.isPremium || ViewState.isRouteLoaded) {
            this += NotificationTypeItem(
                icon = R.drawable.ic_notification_type_parameter_in_message,
                type = NotificationType.PARAMETER_IN_MESSAGE,
            )
        }
    }

    override fun onBindViewHolder(holder: NotificationTypeViewHolder, position: Int) {
        // The position indexes straight into items, so getItemCount and this list must stay in
        // step.
        holder.bind(items[position], onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationTypeViewHolder(parent.inflate(R.layout.item_notification_type))

    override fun getItemCount(): Int = items.size

    internal class NotificationTypeViewHolder(
        private val view: View,
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: NotificationTypeItem, onItemClick: (NotificationType) -> Unit) {
            // These titles are the same strings that NotificationNameGenerator uses as default
            // notification names. Any other type gets a null title, which clears the text.
            val title =
                when (item.type) {
                    NotificationType.GEOFENCES ->
                        view.context.getString(R.string.notification_geofences_name)

                    NotificationType.SPEED ->
                        view.context.getString(R.string.notification_speed_name)

                    NotificationType.SOS ->
                        view.context.getString(R.string.alarm_sos)

                    NotificationType.PARAMETER_IN_MESSAGE ->
                        view.context.getString(R.string.notification_param_in_msg_name)

                    else -> null
                }

            // The safe calls mean that a layout without one of these views just skips that part of
            // the binding.
            view.findViewById<IconImageView>(R.id.icon)?.apply {
                setImageDrawable(view.context.getDrawable(item.icon))
            }
            view.findViewById<TextView>(R.id.name)?.apply {
                text = title
            }
            // The click listener sits on the view with id notification_type, not on the icon or
            // the title. Each bind replaces the previous listener, so a recycled row reports its
            // current item.
            view.findViewById<ViewGroup>(R.id.notification_type)?.run {
                setOnClickListener {
                    onItemClick(item.type)
                }
            }
        }
    }
}
