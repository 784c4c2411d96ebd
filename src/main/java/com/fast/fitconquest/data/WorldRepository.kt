/*
 * Parses the bundled world.json into Country objects in file order. Each entry supplies id, iso2,
 * name, flag, continent, a [lon, lat] center, push and abs targets, and polys. Polys is a list of
 * polygons, each a list of rings made of [lon, lat] points.
 */
package com.fast.fitconquest.data

import android.content.Context

import org.json.JSONObject

/** Loads the bundled world map from assets/world.json. */
class WorldRepository(private val context: Context) {

    fun load(): List<Country> {
        // This reads the whole asset into memory on the calling thread, and use closes the reader
        // even if reading fails.
        val json = context.assets.open("world.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        val arr = root.getJSONArray("countries")
        val result = ArrayList<Country>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val center = o.getJSONArray("center")
            val polysJson = o.getJSONArray("polys")
            val polygons = ArrayList<List<FloatArray>>(polysJson.length())
            for (p in 0 until polysJson.length()) {
                val ringsJson = polysJson.getJSONArray(p)
                val rings = ArrayList<FloatArray>(ringsJson.length())
                for (r in 0 until ringsJson.length()) {
                    val ptsJson = ringsJson.getJSONArray(r)
                    // Each ring is flattened to x,y pairs, with point k landing at 2k and 2k+1.
                    // For example, [[1.5, 2.0], [3.0, 4.0]] becomes [1.5, 2.0, 3.0, 4.0].
                    val pts = FloatArray(ptsJson.length() * 2)
                    for (k in 0 until ptsJson.length()) {
                        val pt = ptsJson.getJSONArray(k)
                        pts[k * 2] = pt.getDouble(0).toFloat()
                        pts[k * 2 + 1] = pt.getDouble(1).toFloat()
                    }
                    rings.add(pts)
                }
                polygons.add(rings)
            }
            // A missing or mistyped field throws JSONException and aborts the whole load. Country
            // computes its bounds from ring 0 as it is built.
            result.add(
                Country(
                    id = o.getString("id"),
                    iso2 = o.getString("iso2"),
                    name = o.getString("name"),
                    flag = o.getString("flag"),
                    continent = o.getString("continent"),
                    centerLon = center.getDouble(0).toFloat(),
                    centerLat = center.getDouble(1).toFloat(),
                    pushTarget = o.getInt("push"),
                    absTarget = o.getInt("abs"),
                    polygons = polygons,
                )
            )
        }
        return result
    }
}
