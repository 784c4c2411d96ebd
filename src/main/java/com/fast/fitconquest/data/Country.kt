/*
 * Models one capturable country as lon/lat polygons and decides whether a point lies inside it.
 * The constructor computes a bounding box from each polygon's outer ring once, and contains() runs
 * an even-odd ray test against the outer rings and their holes.
 */
package com.fast.fitconquest.data

import com.fast.fitconquest.game.ExerciseType

/**
 * A capturable country. [polygons] holds the rings as flat coordinate pairs
 * (x = lon, y = lat). Rings with index > 0 are holes. [pushTarget] and
 * [absTarget] are the rep counts needed to capture it.
 */
class Country(
    val id: String,
    val iso2: String,
    val name: String,
    val flag: String,
    val continent: String,
    val centerLon: Float,
    val centerLat: Float,
    val pushTarget: Int,
    val absTarget: Int,
    val polygons: List<List<FloatArray>>,
) {
    /** minLon, minLat, maxLon, maxLat */
    val bounds: FloatArray = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)

    /**
     * This reads only ring 0 of each polygon, as x,y pairs, because holes sit inside their outer
     * ring. With no polygons the box stays inverted at MAX_VALUE and -MAX_VALUE.
     */
    init {
        for (poly in polygons) {
            val outer = poly[0]
            var i = 0
            while (i < outer.size) {
                val x = outer[i]
                val y = outer[i + 1]
                if (x < bounds[0]) bounds[0] = x
                if (x > bounds[2]) bounds[2] = x
                if (y < bounds[1]) bounds[1] = y
                if (y > bounds[3]) bounds[3] = y
                i += 2
            }
        }
    }

    /**
     * Every type other than PUSHUPS uses absTarget.
     */
    fun target(type: ExerciseType): Int =
        if (type == ExerciseType.PUSHUPS) pushTarget else absTarget

    /**
     * A hole only cancels a hit in its own polygon, so another polygon can still claim the point.
     */
    fun contains(lon: Float, lat: Float): Boolean {
        for (poly in polygons) {
            if (poly.isNotEmpty() && pointInRing(lon, lat, poly[0])) {
                // inside the outer ring — check holes
                var inHole = false
                for (r in 1 until poly.size) {
                    if (pointInRing(lon, lat, poly[r])) { inHole = true; break }
                }
                if (!inHole) return true
            }
        }
        return false
    }

    private fun pointInRing(lon: Float, lat: Float, ring: FloatArray): Boolean {
        var inside = false
        val n = ring.size / 2
        var j = n - 1
        for (i in 0 until n) {
            val xi = ring[i * 2]
            val yi = ring[i * 2 + 1]
            val xj = ring[j * 2]
            val yj = ring[j * 2 + 1]
            // The division only runs when yi and yj lie on opposite sides of lat, so they always
            // differ. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the
            // x=10 edge lies right of lon, so inside flips once to true.
            val intersect = (yi > lat) != (yj > lat) &&
                lon < (xj - xi) * (lat - yi) / (yj - yi) + xi
            if (intersect) inside = !inside
            j = i
        }
        return inside
    }
}
