/*
 * Pose landmarks in image pixels (y grows downwards), the geometry the trackers measure with, and
 * a smoother that calms the detector's jitter before the trackers see a frame.
 */
package com.fast.fitconquest.game

import kotlin.math.acos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.sqrt

data class PoseLm(val x: Float, val y: Float, val visibility: Float)

/** [landmarks] are indexed by landmark type; [width] and [height] are the upright image size. */
data class PoseFrame(val landmarks: List<PoseLm>, val width: Int, val height: Int) {
    fun get(i: Int): PoseLm = landmarks[i]
}

object PoseMath {
    fun dist(a: PoseLm, b: PoseLm): Float = hypot(a.x - b.x, a.y - b.y)

    /** The visibility is the lower of the two, as the midpoint is only as sure as its weaker end. */
    fun midpoint(a: PoseLm, b: PoseLm) = PoseLm((a.x + b.x) / 2f, (a.y + b.y) / 2f, minOf(a.visibility, b.visibility))

    /** The angle at [b] between the rays to [a] and [c], 0 to 180 degrees; 180 if a ray has no length. */
    fun angleDeg(a: PoseLm, b: PoseLm, c: PoseLm): Float {
        val ux = a.x - b.x; val uy = a.y - b.y
        val vx = c.x - b.x; val vy = c.y - b.y
        val len = hypot(ux, uy) * hypot(vx, vy)
        if (len < 1e-6f) return 180f
        val cos = ((ux * vx + uy * vy) / len).coerceIn(-1f, 1f)
        return Math.toDegrees(acos(cos).toDouble()).toFloat()
    }

    /**
     * How far the hip lies below the shoulder–ankle line, as a share of that line's length: positive
     * when the hips sag towards the floor, negative when they are raised, whichever way the body
     * faces.
     */
    fun sagRatio(shoulder: PoseLm, hip: PoseLm, ankle: PoseLm): Float {
        val dx = ankle.x - shoulder.x; val dy = ankle.y - shoulder.y
        val len2 = dx * dx + dy * dy
        if (len2 < 1e-6f) return 0f
        val t = ((hip.x - shoulder.x) * dx + (hip.y - shoulder.y) * dy) / len2
        return (hip.y - (shoulder.y + t * dy)) / sqrt(len2)
    }
}

/**
 * Exponential smoothing of landmark positions with a time constant, so a late frame moves further
 * than a prompt one. A gap, a step back in time or a new landmark count starts over from the raw
 * frame.
 */
class LandmarkSmoother {
    private var last: PoseFrame? = null
    private var lastTs = 0L

    fun smooth(frame: PoseFrame, ts: Long): PoseFrame {
        val prev = last
        val dt = ts - lastTs
        val result = if (prev == null || prev.landmarks.size != frame.landmarks.size || dt <= 0 || dt > MAX_GAP_MS) {
            frame
        } else {
            val alpha = 1f - exp(-dt / TIME_CONSTANT_MS)
            val lms = frame.landmarks.mapIndexed { i, lm ->
                val p = prev.landmarks[i]
                PoseLm(p.x + (lm.x - p.x) * alpha, p.y + (lm.y - p.y) * alpha, lm.visibility)
            }
            PoseFrame(lms, frame.width, frame.height)
        }
        last = result
        lastTs = ts
        return result
    }

    fun reset() {
        last = null
        lastTs = 0L
    }

    private companion object {
        const val TIME_CONSTANT_MS = 45f
        const val MAX_GAP_MS = 500L
    }
}
