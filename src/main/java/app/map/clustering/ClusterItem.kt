/*
 * Marks items the clustering code can place, adding nothing beyond ClusterItem2.
 */
package app.map.clustering

interface ClusterItem : ClusterItem2
