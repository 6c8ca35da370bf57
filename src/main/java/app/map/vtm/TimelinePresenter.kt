package app.map.vtm

import org.oscim.layers.PathLayer

/**
 * The path layers of a unit's trace drawn on the VTM map, kept on the trace so that they can be
 * removed again.
 */
class TimelinePresenter(val layers: List<PathLayer>)
