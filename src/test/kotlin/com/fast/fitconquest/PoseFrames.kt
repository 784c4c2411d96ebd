/*
 * Builds side-view pose frames from joint angles, as the detector would report them in a
 * 640x480 image, so tests can drive the trackers through whole repetitions.
 */
package com.fast.fitconquest

import com.fast.fitconquest.game.PoseFrame
import com.fast.fitconquest.game.PoseLm
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object PoseFrames {
    /** A push-up seen from the side with the given elbow angle; [hipDrop] pushes the hips down. */
    fun pushup(elbowDeg: Float, hipDrop: Float = 0f): PoseFrame {
        val wrist = 400f to 370f
        val d = 120f * sin(Math.toRadians(elbowDeg / 2.0)).toFloat()
        val shoulder = wrist.first to wrist.second - d
        val bend = sqrt((3600f - d * d / 4f).coerceAtLeast(0f))
        val elbow = shoulder.first - bend to shoulder.second + d / 2f
        val ankle = 140f to 360f
        val hip = shoulder.first + (ankle.first - shoulder.first) * 0.5f to
            shoulder.second + (ankle.second - shoulder.second) * 0.5f + hipDrop
        return frame(mapOf(11 to shoulder, 13 to elbow, 15 to wrist, 23 to hip, 27 to ankle, 25 to hip))
    }

    /** A crunch seen from the side: the torso lifted [liftDeg] off the floor, knees bent. */
    fun crunch(liftDeg: Float): PoseFrame {
        val hip = 330f to 330f
        val a = Math.toRadians(liftDeg.toDouble())
        val shoulder = hip.first - 130f * cos(a).toFloat() to hip.second - 130f * sin(a).toFloat()
        val knee = 410f to 260f
        return frame(mapOf(11 to shoulder, 13 to shoulder, 15 to shoulder, 23 to hip, 25 to knee, 27 to (470f to 330f)))
    }

    /** The left side gets the given points and the right side a copy 2 px away, as in a side view. */
    private fun frame(left: Map<Int, Pair<Float, Float>>): PoseFrame {
        val lms = MutableList(33) { PoseLm(0f, 0f, 0.1f) }
        for ((i, p) in left) {
            lms[i] = PoseLm(p.first, p.second, 0.95f)
            lms[i + 1] = PoseLm(p.first + 2f, p.second + 2f, 0.9f)
        }
        return PoseFrame(lms, 640, 480)
    }
}
