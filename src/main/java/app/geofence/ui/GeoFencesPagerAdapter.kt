/*
 * Conductor pager adapter with two pages: page 0 is the geofence list and page 1 is the groups
 * list, and both are built around the owning content controller. Each page's router gets its
 * controller as root under a fixed tag, so a router that already has a root reuses the tagged
 * controller instead of creating a new one. After pages are configured, the host pushes camera
 * filters, search text, postfixes, loading state and active state to them by index through the
 * fragments map.
 */
package app.geofence.ui

import app.geofence.group.GeoFenceListFragment as GeoFencesGroupsController
import app.navigation.LoadingView
import app.navigation.ScreenMessages as FilterableController
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.jalberix.wialon_local_1504.R
import geofences.GeoFenceListFragment as GeoFencesController
import app.map.CameraPosition2
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import app.geofence.ui.GeoFencesFragment as GeoFencesContentController

class GeoFencesPagerAdapter(private val controller: Controller) : RouterPagerAdapter(controller) {
    /**
     * Page controllers by index, filled only in configureRouter. Filters, loading and selection
     * reach only pages already set up.
     */
    private var fragments: MutableMap<Int, Controller> = mutableMapOf()

    /**
     * Fixed at two pages. getPageTitle throws for any other index, and configureRouter treats
     * every index other than 0 as the groups page.
     */
    override fun getCount() = 2

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            // activity is asserted non-null, so asking for a title while the controller has no
            // activity throws NullPointerException.
            0 -> controller.activity!!.getString(R.string.geofences).toString()
            1 -> controller.activity!!.getString(R.string.tab_groups).toString()
            else -> throw IllegalArgumentException("No such tab")
        }
    }

    override fun configureRouter(router: Router, index: Int) {
        // A router with no root gets new page controllers; a router that already has a root reuses
        // the controllers found under the tags set below.
        if (!router.hasRootController()) {
            fragments[index] = when (index) {
                // The owner is cast to GeoFencesFragment, so an adapter created by any other
                // controller throws ClassCastException here.
                0 -> GeoFencesController(controller as GeoFencesContentController)
                else -> GeoFencesGroupsController(
                    controller as GeoFencesContentController
                )
            }
        } else {
            fragments[index] = when (index) {
                // getControllerWithTag returns null when no controller carries the tag, and
                // casting that null to a non-null type throws.
                0 -> router.getControllerWithTag("GeoFencesController") as GeoFencesController<GeoFencesContentController>
                else -> router.getControllerWithTag("GeoFencesGroupsController") as GeoFencesGroupsController<GeoFencesContentController>
            }
        }
        // setRoot runs on both paths, so a reused controller is set as root again under the same
        // tag. The false argument tells SimpleSwapChangeHandler not to remove the previous view on
        // push.
        if (index == 0) {
            router.setRoot(RouterTransaction.with(fragments[index]!!).tag("GeoFencesController")
                .pushChangeHandler(SimpleSwapChangeHandler(false))
                .popChangeHandler(SimpleSwapChangeHandler(false)))
        } else {
            router.setRoot(
                RouterTransaction.with(fragments[index]!!).tag("GeoFencesGroupsController")
                    .pushChangeHandler(SimpleSwapChangeHandler(false))
                    .popChangeHandler(SimpleSwapChangeHandler(false))
            )
        }
        router.rebindIfNeeded()
    }

    /**
     * Only the configured page at toIndex, and only if it implements GeofencesDependent, gets the
     * filter; a null filter is passed through unchanged.
     */
    fun dispatchToPage(toIndex: Int, filter: CameraPosition2?) {
        fragments.entries.forEach { item ->
            if (item.value is GeofencesDependent && item.key == toIndex) {
                (item.value as GeofencesDependent).applyFilter(filter)
            }
        }
    }

    /**
     * Sends the postfix only to the configured page at toIndex that implements GeofencesDependent,
     * calling it through the FilterableController alias.
     */
    fun setPostfixFilter(toIndex: Int, postfix: String) {
        fragments.entries.forEach { item ->
            if (item.value is GeofencesDependent && item.key == toIndex) {
                (item.value as FilterableController).setPostfix(postfix)
            }
        }
    }

    /**
     * Takes the query before the index, unlike setPostfixFilter; only the matching configured page
     * gets the text.
     */
    fun setQueryFilter(query: String, toIndex: Int) {
        fragments.entries.forEach { item ->
            if (item.value is GeofencesDependent && item.key == toIndex) {
                (item.value as FilterableController).showText(query)
            }
        }
    }

    /**
     * Applies to every configured page that implements LoadingView, whatever its index.
     */
    fun setLoading(visibility: Boolean) {
        fragments.entries.forEach { item ->
            if (item.value is LoadingView) {
                (item.value as LoadingView).setLoadingVisible(visibility)
            }
        }
    }

    /**
     * Shows the loader only on the chosen page and hides it on the rest; with index 1, page 0 is
     * hidden and inactive while page 1 is visible and active.
     */
    fun selectPage(index: Int) {
        fragments.entries.forEach { item ->
            if (item.value is LoadingView) {
                (item.value as LoadingView).setLoadingVisible(item.key == index)
                // Active state is set only for pages that implement both LoadingView and
                // GeofencesDependent, so a dependent page without LoadingView never gets setActive
                // here.
                if (item.value is GeofencesDependent) {
                    (item.value as GeofencesDependent).setActive(item.key == index)
                }
            }
        }
    }

    /**
     * Implemented by pages that take a camera-position filter and need to know whether they are
     * the selected page.
     */
    interface GeofencesDependent {
        fun applyFilter(cameraPosition2: CameraPosition2?)
        fun setActive(isActive: Boolean)
    }
}
