package map.tileurl

import com.yandex.mapkit.map.MapObject

/**
 * The polylines of a unit's trace drawn on the Yandex map, kept on the trace so that they can be
 * removed again.
 */
class AccountListState(val items: List<MapObject>)
