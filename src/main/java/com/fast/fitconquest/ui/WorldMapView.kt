/*
 * Draws the world map from the countries' lon/lat polygons, fitted into the view with an
 * equirectangular projection, and reports the country under a tap. Captured, free and selected
 * countries get their own colours; rings after the first of a polygon are holes (even-odd fill).
 */
package com.fast.fitconquest.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fast.fitconquest.data.Country

class WorldMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Called with the country under a tap; taps on the sea are ignored. */
    var onCountryTap: ((Country) -> Unit)? = null

    private var countries: List<Country> = emptyList()
    private var captured: Set<String> = emptySet()
    private var selectedId: String? = null

    // Projection: x = offsetX + (lon - minLon) * scale, y = offsetY + (maxLat - lat) * scale
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f
    private var minLon = 0f
    private var maxLat = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = Color.parseColor("#0B1120")
    }

    fun setData(countries: List<Country>, captured: Set<String>, selectedId: String?) {
        this.countries = countries
        this.captured = captured
        this.selectedId = selectedId
        invalidate()
    }

    private fun fit() {
        if (countries.isEmpty() || width == 0 || height == 0) return
        minLon = countries.minOf { it.bounds[0] }
        maxLat = countries.maxOf { it.bounds[3] }
        val spanLon = countries.maxOf { it.bounds[2] } - minLon
        val spanLat = maxLat - countries.minOf { it.bounds[1] }
        val pad = 8f * resources.displayMetrics.density
        scale = minOf((width - 2 * pad) / spanLon, (height - 2 * pad) / spanLat)
        offsetX = (width - spanLon * scale) / 2f
        offsetY = (height - spanLat * scale) / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        fit()
        for (country in countries) {
            val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
            for (poly in country.polygons) for (ring in poly) {
                for (k in 0 until ring.size / 2) {
                    val x = offsetX + (ring[k * 2] - minLon) * scale
                    val y = offsetY + (maxLat - ring[k * 2 + 1]) * scale
                    if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
            }
            fillPaint.color = Color.parseColor(
                when {
                    country.id == selectedId -> "#FBBF24"
                    country.id in captured -> "#34D399"
                    else -> "#475569"
                }
            )
            canvas.drawPath(path, fillPaint)
            canvas.drawPath(path, strokePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            performClick()
            fit()
            val lon = minLon + (event.x - offsetX) / scale
            val lat = maxLat - (event.y - offsetY) / scale
            // The bounding box is checked first, so the ray test only runs for nearby countries.
            countries.firstOrNull {
                lon >= it.bounds[0] && lon <= it.bounds[2] && lat >= it.bounds[1] && lat <= it.bounds[3] &&
                    it.contains(lon, lat)
            }?.let { onCountryTap?.invoke(it) }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
