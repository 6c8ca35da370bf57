/*
 * Turns lists of positions into address requests to the GIS endpoint from UrlHelper and unwraps
 * the string results through ResponseUnwrapper. Both methods build the same query: coordinates
 * serialized to JSON with Gson, flags falling back to GisRequestFlags.defaultFlags(), optional
 * radius overrides, a fixed house_detect_radius of zero, and session ids only when non-empty.
 * getAddressNames sends a POST and returns the strings as they come. getAddresses sends a GET, may
 * add a search provider and a language, and pairs each returned string with its input position by
 * index.
 */
package gis

import app.gis.GisRemoteDataSource
import app.network.ApiClient
import app.network.ResponseUnwrapper
import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.remote.model.AddressPosition
import java.util.Locale
import ui.UrlHelper

class AddressService(
    private val gisApi: GisApi,
    private val url: UrlHelper,
) : ResponseUnwrapper(),
    GisRemoteDataSource {

    override fun getAddressNames(
        uid: String,
        list: List<PositionData>,
        flags: Int?,
        cityRadius: Double?,
        distFromUnit: Double?,
        gisSid: String,
        sid: String,
        distanceMeasureForAddressString: String,
    ): List<String> {
        val coords = list.map { AddressPosition(it.latitude, it.longitude) }
        // A fresh GisRequestParams starts with both radii at 0.0, so a null argument is sent as
        // the string "0.0".
        val parameters = GisRequestFlags.GisRequestParams()
        // A null flags argument uses the packed default; with the current FlagDefaults codes that
        // is 0x4AC00000.
        parameters.flags = flags ?: GisRequestFlags.defaultFlags()
        if (cityRadius != null) {
            parameters.cityRadius = cityRadius
        }
        if (distFromUnit != null) {
            parameters.distFromUnit = distFromUnit
        }
        val params = ApiClient.QueryParams().apply {
            // The JSON holds one AddressPosition per input position, in input order, which
            // getAddresses later relies on when it pairs results.
            addParam("coords", com.google.gson.Gson().toJson(coords))
            addParam("flags", parameters.flags.toString())
            addParam("city_radius", parameters.cityRadius.toString())
            addParam("dist_from_unit", parameters.distFromUnit.toString())
            addParam("txt_dist", distanceMeasureForAddressString)
            addParam("house_detect_radius", "0")
            addParam("uid", uid)
            // Blank session ids are left out of the query entirely instead of being sent as empty
            // values.
            if (gisSid.isNotEmpty()) addParam("gis_sid", gisSid)
            if (sid.isNotEmpty()) addParam("sid", sid)
        }
        return unwrap(gisApi.postRequest(url.gisUrl(), params))
    }

    override fun getAddresses(
        uid: String,
        list: List<PositionData>,
        flags: Int?,
        cityRadius: Double?,
        distFromUnit: Double?,
        provider: String,
        gisSid: String,
        sid: String,
        distanceMeasureForAddressString: String,
    ): List<AddressData> {
        val coords = list.map { AddressPosition(it.latitude, it.longitude) }
        val parameters = GisRequestFlags.GisRequestParams()
        parameters.flags = flags ?: GisRequestFlags.defaultFlags()
        if (cityRadius != null) {
            parameters.cityRadius = cityRadius
        }
        if (distFromUnit != null) {
            parameters.distFromUnit = distFromUnit
        }
        val params = ApiClient.QueryParams().apply {
            addParam("coords", com.google.gson.Gson().toJson(coords))
            addParam("flags", parameters.flags.toString())
            addParam("city_radius", parameters.cityRadius.toString())
            addParam("dist_from_unit", parameters.distFromUnit.toString())
            addParam("txt_dist", distanceMeasureForAddressString)
            addParam("house_detect_radius", "0")
            addParam("uid", uid)
            if (provider.isNotEmpty()) {
                addParam("search_provider", provider)
                // Only the "google" provider gets a lang parameter, taken from the JVM default
                // locale, for example "en".
                if (provider == "google") {
                    addParam("lang", Locale.getDefault().language)
                }
            }
            if (gisSid.isNotEmpty()) addParam("gis_sid", gisSid)
            if (sid.isNotEmpty()) addParam("sid", sid)
        }
        val addresses = unwrap(gisApi.getRequest(url.gisUrl(), params))
        // Relies on the response holding at most one string per input position, in the same order;
        // any entry beyond the input size would make list[index] throw.
        return addresses.mapIndexed { index, address ->
            AddressData(list[index].latitude, list[index].longitude, address)
        }
    }
}
