package com.fast.fitconquest

import com.fast.fitconquest.game.AbsTracker
import com.fast.fitconquest.game.ExerciseTracker
import com.fast.fitconquest.game.ExerciseType
import com.fast.fitconquest.game.LandmarkSmoother
import com.fast.fitconquest.game.PoseFrame
import com.fast.fitconquest.game.PoseLm
import com.fast.fitconquest.game.PoseMath
import com.fast.fitconquest.game.PushupTracker
import com.fast.fitconquest.game.TrackerOutput
import com.fast.fitconquest.game.TrackerPhase
import com.fast.fitconquest.game.repsPhrase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameTest {
    /** Feeds frames 33 ms apart through a smoother into the tracker, as the workout screen does. */
    private class Session(val tracker: ExerciseTracker) {
        val smoother = LandmarkSmoother()
        var ts = 1000L
        val outputs = mutableListOf<TrackerOutput>()

        fun hold(frame: PoseFrame, ms: Long, step: Long = 33L) {
            val end = ts + ms
            while (ts < end) { feed(frame); ts += step }
        }

        fun feed(frame: PoseFrame) { outputs += tracker.update(smoother.smooth(frame, ts), ts) }

        /** Moves a value from [from] to [to] over [ms], one frame per step. */
        fun sweep(from: Float, to: Float, ms: Long, step: Long = 33L, frame: (Float) -> PoseFrame) {
            val n = (ms / step).toInt()
            for (i in 1..n) { feed(frame(from + (to - from) * i / n)); ts += step }
        }

        fun pushup(bottom: Float, ms: Long, hipDrop: Float = 0f) {
            sweep(180f, bottom, ms / 2) { PoseFrames.pushup(it, hipDrop) }
            sweep(bottom, 180f, ms / 2) { PoseFrames.pushup(it, hipDrop) }
            hold(PoseFrames.pushup(180f), 200)
        }

        fun crunch(ms: Long) {
            sweep(0f, 32f, ms / 2) { PoseFrames.crunch(it) }
            sweep(32f, 0f, ms / 2) { PoseFrames.crunch(it) }
            hold(PoseFrames.crunch(0f), 300)
        }
    }

    private fun pushupSession() = Session(PushupTracker(5)).apply { hold(PoseFrames.pushup(180f), 500) }

    @Test
    fun cleanPushupIsCounted() {
        val s = pushupSession()
        s.pushup(bottom = 80f, ms = 1200)
        assertEquals(1, s.tracker.reps)
        assertEquals(1, s.outputs.count { it.repJustCounted })
        assertTrue(s.outputs.any { it.phase == TrackerPhase.BOTTOM })
    }

    @Test
    fun badPushupsAreRejectedWithTheirReason() {
        val shallow = pushupSession().apply { pushup(bottom = 125f, ms = 1200) }
        val fast = pushupSession().apply { pushup(bottom = 60f, ms = 400) }
        val sag = pushupSession().apply { pushup(bottom = 80f, ms = 1200, hipDrop = 60f) }
        for ((s, reason) in listOf(shallow to "глубины", fast to "быстро", sag to "таз провисает")) {
            assertEquals(reason, 0, s.tracker.reps)
            val rejected = s.outputs.single { it.repRejected }
            assertTrue(rejected.feedback, rejected.feedback.contains(reason))
        }
    }

    @Test
    fun crunchIsCountedAfterCalibrationAndTooFastOneIsNot() {
        val s = Session(AbsTracker(5))
        s.hold(PoseFrames.crunch(0f), 1200)
        val calibration = s.outputs.filter { it.phase == TrackerPhase.CALIBRATING }
        assertTrue(calibration.first().calibration < calibration.last().calibration)
        assertEquals(TrackerPhase.READY, s.outputs.last().phase)

        s.crunch(ms = 1200)
        assertEquals(1, s.tracker.reps)
        s.crunch(ms = 330)
        assertEquals(1, s.tracker.reps)
        assertTrue(s.outputs.last { it.repRejected }.feedback.contains("слишком быстро"))
    }

    @Test
    fun poseMathMeasuresAnglesAndSagEitherWayTheBodyFaces() {
        val b = PoseLm(0f, 0f, 1f)
        assertEquals(90f, PoseMath.angleDeg(PoseLm(0f, -5f, 1f), b, PoseLm(7f, 0f, 1f)), 0.01f)
        assertEquals(180f, PoseMath.angleDeg(PoseLm(-3f, 0f, 1f), b, PoseLm(4f, 0f, 1f)), 0.01f)
        for (dir in listOf(1f, -1f)) {
            val shoulder = PoseLm(0f, 100f, 1f)
            val ankle = PoseLm(200f * dir, 100f, 1f)
            assertTrue(PoseMath.sagRatio(shoulder, PoseLm(100f * dir, 120f, 1f), ankle) > 0f)
            assertTrue(PoseMath.sagRatio(shoulder, PoseLm(100f * dir, 80f, 1f), ankle) < 0f)
        }
    }

    @Test
    fun repsPhraseUsesRussianPlurals() {
        assertEquals("1 отжимание", repsPhrase(1, ExerciseType.PUSHUPS))
        assertEquals("3 отжимания", repsPhrase(3, ExerciseType.PUSHUPS))
        assertEquals("11 отжиманий", repsPhrase(11, ExerciseType.PUSHUPS))
        assertEquals("21 скручивание", repsPhrase(21, ExerciseType.ABS))
        assertEquals("112 скручиваний", repsPhrase(112, ExerciseType.ABS))
        assertEquals(ExerciseType.ABS, ExerciseType.fromKey(ExerciseType.ABS.key))
        assertEquals(ExerciseType.PUSHUPS, ExerciseType.fromKey(null))
    }
}
