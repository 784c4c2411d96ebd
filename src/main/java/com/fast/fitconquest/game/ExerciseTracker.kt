/*
 * The contract between the workout screen and a rep counter: frames go in through update, and
 * each call returns an immutable TrackerOutput snapshot for the UI.
 */
package com.fast.fitconquest.game

interface ExerciseTracker {
    val target: Int
    val reps: Int

    /** A null frame means no pose was found in this camera frame. */
    fun update(frame: PoseFrame?, timestampMs: Long): TrackerOutput

    /** Drops the attempt in progress and the timing, keeping the reps. */
    fun onCameraChanged()

    fun resetAll()
}

enum class TrackerPhase { SETUP, CALIBRATING, READY, LOWERING, BOTTOM, RISING, LIFTING, HOLD_UP, RETURNING }

enum class FeedbackLevel { INFO, GOOD, WARN, ERROR }

/** [calibration] is the calibration progress from 0 to 1; trackers without one report 1. */
data class TrackerOutput(
    val reps: Int,
    val target: Int,
    val phase: TrackerPhase,
    val feedback: String,
    val level: FeedbackLevel,
    val poseOk: Boolean,
    val setupReady: Boolean,
    val repJustCounted: Boolean,
    val repRejected: Boolean,
    val calibration: Float = 1f,
) {
    val completed: Boolean get() = reps >= target
}
