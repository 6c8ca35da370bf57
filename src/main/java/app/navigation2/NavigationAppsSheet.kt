/*
 * Shows a bottom-sheet grid of installed apps that can open one coordinate, either for navigation
 * or for a street-level panorama. newInstance packs latitude, longitude and zoom into fragment
 * arguments, and onCreate injects settings and reads those arguments back. onCreateView then
 * queries the package manager twice, wraps each match in an explicit intent, attaches saved usage
 * counts and sorts the list. Tapping an item increments its stored count, launches the intent and
 * closes the sheet, so often-used apps move forward next time. appSettingsLocal must be injected
 * in onCreate before the view is built.
 */
package app.navigation2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.settings3.AppSettingsLocal
import java.util.Comparator
import javax.inject.Inject

private const val ARG_LAT = "ARG_LAT"
private const val ARG_LON = "ARG_LON"
private const val ARG_Z = "ARG_Z"

class NavigationAppsSheet : BottomSheetDialogFragment() {

    /**
     * Filled from the fragment arguments in onCreate and read only while intents are built in
     * onCreateView.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var zoom: Int? = null

    @Inject
    lateinit var appSettingsLocal: AppSettingsLocal

    /**
     * Finds the activities that handle ACTION_VIEW for the URI. On API 33+ the flags-object
     * overload with MATCH_DEFAULT_ONLY is used. Older versions pass 0, so there activities without
     * the default category are also returned.
     */
    private fun queryNavigationApps(context: Context, uri: Uri): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.queryIntentActivities(
                intent,
                0
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).appComponent.inject(this)
        // getDouble and getInt return 0 for missing keys; if there are no arguments at all, the
        // fields stay null.
        arguments?.let {
            latitude = it.getDouble(ARG_LAT)
            longitude = it.getDouble(ARG_LON)
            zoom = it.getInt(ARG_Z)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_navigation_apps, container, false)
        val intentWrappers = mutableListOf<IntentWrapper>()

        // Example: latitude 55.75, longitude 37.61 and zoom 15 give geo:55.75,37.61?z=15. This URI
        // is both the query and the data for apps that are not special-cased below.
        var uri = Uri.parse("geo:${latitude},${longitude}?z=$zoom")
        queryNavigationApps(view.context, uri).let {
            for (navigationApp in it) {
                val packageName = navigationApp.activityInfo.packageName
                val intent = Intent(Intent.ACTION_VIEW).also {
                    // Google Maps gets a navigation URI to the point, and Yandex Navigator gets a
                    // build-route URI with lat_to and lon_to parameters; every other app receives
                    // the plain geo URI.
                    it.data = if (TextUtils.equals(packageName, "com.google.android.apps.maps")) {
                        Uri.parse("google.navigation:q=${latitude},${longitude}")
                    } else if (TextUtils.equals(packageName, "ru.yandex.yandexnavi")) {
                        Uri.parse("yandexnavi://build_route_on_map").buildUpon()
                            .appendQueryParameter("lat_to", latitude.toString())
                            .appendQueryParameter("lon_to", longitude.toString()).build()
                    } else {
                        uri
                    }
                    // Package and explicit component pin the intent to the exact activity that
                    // matched, so no chooser appears; the component also feeds getUniqueKey.
                    it.setPackage(packageName)
                    it.component =
                        ComponentName(packageName, navigationApp.activityInfo.name)
                }
                val icon = navigationApp.loadIcon(view.context.packageManager)
                val label = navigationApp.loadLabel(view.context.packageManager)
                intentWrappers.add(
                    IntentWrapper(
                        icon,
                        label,
                        intent
                    )
                )
            }
        }

        // A second query finds apps that handle a Google Maps panorama URL at the same point;
        // these are added as separate entries even if the same app was found by the geo query.
        uri = Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=${latitude},${longitude}")
        queryNavigationApps(
            view.context,
            uri
        ).let {
            for (navigationApp in it) {
                val packageName = navigationApp.activityInfo.packageName

                val intent = Intent(Intent.ACTION_VIEW).also {
                    it.data = uri
                    it.setPackage(packageName)
                    it.component = ComponentName(packageName, navigationApp.activityInfo.name)
                }
                val icon = navigationApp.loadIcon(view.context.packageManager)

                // Only com.google.android.street keeps its own label; any other match is shown as
                // Street View. That label also keeps its usage key apart from the same app's
                // navigation entry.
                val label = if (packageName == "com.google.android.street") {
                    navigationApp.loadLabel(view.context.packageManager)
                } else {
                    "Street View"
                }

                intentWrappers.add(
                    IntentWrapper(
                        icon,
                        label,
                        intent
                    )
                )
            }
        }

        // Counts are keyed by getUniqueKey; an app with no stored entry starts at 0.
        val settingsFilterCounterMap = appSettingsLocal.getNavigationAppUsageCounts()
        intentWrappers.forEach {
            it.appUsedCounter = settingsFilterCounterMap[it.getUniqueKey()] ?: 0
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Four columns, orientation 1 (vertical), not reversed.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, 1,false)



        // Sorted by usage count, highest first, then by trimmed label. For example, Maps 3, Waze 0
        // and Atlas 0 give Maps, Atlas, Waze.
        recyclerView.adapter = AppsAdapter(intentWrappers.sortedWith(TieBreakComparator(UsageComparator())))

        return view
    }


    companion object {
        /**
         * The values are stored as arguments so they survive fragment recreation; onCreate reads
         * them back.
         */
        fun newInstance(latitude: Double, longitude: Double, zoom: Int): NavigationAppsSheet {
            val fragment = NavigationAppsSheet()
            val args = Bundle()
            args.putDouble(ARG_LAT, latitude)
            args.putDouble(ARG_LON, longitude)
            args.putInt(ARG_Z, zoom)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The arguments are swapped in compareValuesBy so that a higher appUsedCounter sorts first.
     */
    class UsageComparator : Comparator<IntentWrapper> {
        override fun compare(o1: IntentWrapper, o2: IntentWrapper): Int =
            compareValuesBy(o2, o1) { it.appUsedCounter }
    }

    /**
     * Labels are compared only when counts are equal, using plain case-sensitive String order, so
     * uppercase initials sort before lowercase ones.
     */
    class TieBreakComparator(
        private val usageComparator: UsageComparator
    ) : Comparator<IntentWrapper> {
        override fun compare(
            o1: IntentWrapper,
            o2: IntentWrapper
        ): Int {
            val countCmp = usageComparator.compare(o1, o2)
            if (countCmp != 0) return countCmp

            val n1 = o1.label.toString().trim()
            val n2 = o2.label.toString().trim()
            return compareValuesBy(
                n1,
                n2
            ) { it }
        }
    }

    /**
     * An inner class, so item clicks can reach the fragment's appSettingsLocal, startActivity and
     * dismiss.
     */
    inner class AppsAdapter(val dataSet: List<IntentWrapper>) : RecyclerView.Adapter<AppsAdapter.AppViewHolder>() {

        inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val labelView = view.findViewById<TextView>(R.id.label)!!
            val iconView = view.findViewById<ImageView>(R.id.icon)!!

            /**
             * Reads the stored map again rather than the counts loaded in onCreateView, so the
             * increment builds on the current stored value; the wrapper's in-memory appUsedCounter
             * is left unchanged.
             */
            fun onItemClick() {
                val filterCounterMap = appSettingsLocal.getNavigationAppUsageCounts().toMutableMap()
                val clickedAppIntentWrapper = dataSet[adapterPosition]

                val newCount =
                    (filterCounterMap[clickedAppIntentWrapper.getUniqueKey()] ?: 0) + 1
                filterCounterMap[clickedAppIntentWrapper.getUniqueKey()] = newCount

                appSettingsLocal.setNavigationAppUsageCounts(filterCounterMap)

                // On API 33+ a fresh intent is built with only action, data and package, without
                // the explicit component, so resolution happens within that package. Older
                // versions reuse the stored explicit intent and add the launcher category to it.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent(
                        clickedAppIntentWrapper.intent.action,
                        clickedAppIntentWrapper.intent.data
                    ).also {
                        it.setPackage(
                            clickedAppIntentWrapper.intent.getPackage()
                        )
                    }
                } else {
                    clickedAppIntentWrapper.intent
                        .also { it.addCategory(Intent.CATEGORY_LAUNCHER) }
                }
                // Starts the target in its own task rather than on this activity's stack.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                startActivity(intent)

                // The sheet closes once the app has been launched.
                dismiss()
            }

            init {
                // Define click listener for the ViewHolder's View
                view.setOnClickListener { onItemClick() }

            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppViewHolder {

            // Inflated without attaching so the RecyclerView supplies the layout params.
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_navigation_apps, viewGroup, false)

            return AppViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: AppViewHolder, position: Int) {
            viewHolder.labelView.text = dataSet[position].label
            viewHolder.iconView.setImageDrawable(dataSet[position].iconDrawable)

        }

        override fun getItemCount() = dataSet.size

    }
}

/**
 * The fourth argument is passed on as the zoom, so requestCode becomes the geo URI's z value; a
 * null activity shows nothing.
 */
fun showNavigationAppsChooser(activity: MainActivity?, latitude: Double, longitude: Double, requestCode: Int) {
    activity?.let {
        NavigationAppsSheet.Companion.newInstance(latitude, longitude, requestCode)
            .show(it.supportFragmentManager, "NavigationAppsChooserFragment")
    }
}
