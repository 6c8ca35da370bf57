package ui.map.google

import com.google.android.gms.maps.model.Polyline

/**
 * The polylines of a unit's trace drawn on the Google map, kept on the trace so that they can be
 * removed again.
 */
class PolylineGroup(val polylines: List<Polyline>)
