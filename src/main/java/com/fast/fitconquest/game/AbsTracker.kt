/*
 * Counts crunch repetitions from pose frames using the shoulder–hip–knee angle on whichever body
 * side is better visible. Each update first checks frame timing, then validates the setup
 * (framing, side view, distance, horizontal torso, knee bend), and only then drives a phase
 * machine. WAITING calibrates a baseline angle, READY waits for the angle to drop, and LIFTING,
 * HOLD_UP and RETURNING follow the curl until finishRep counts or rejects it. Timed notices
 * override the live hint until they expire. Frames must arrive in timestamp order, since a
 * backwards jump or a gap over 1.5 s restarts calibration.
 */
package com.fast.fitconquest.game

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Трекер скручиваний лёжа на спине: считает повторения по углу плечо–таз–колено
 * на той стороне тела, которая лучше видна камере.
 */
class AbsTracker(override val target: Int) : ExerciseTracker {
    /**
     * Only finishRep increments this and only resetAll zeroes it, so resetPhase and camera changes
     * keep the count.
     */
    override var reps = 0
        private set

    /**
     * Normal order is WAITING to READY to LIFTING to HOLD_UP to RETURNING and back to READY;
     * RETURNING may fall back to HOLD_UP, and LIFTING may abort to READY.
     */
    private enum class Phase { WAITING, READY, LIFTING, HOLD_UP, RETURNING }

    private var phase = Phase.WAITING
    /**
     * Rolling window of at most 15 hip angles, filled only while WAITING.
     */
    private val samples = ArrayDeque<Float>()
    private var calibStart = 0L
    private var lastTs = 0L
    /**
     * Start of the current run of unusable frames outside WAITING; 0 means no run is active.
     */
    private var invalidSince = 0L

    private var baseline = 0f               // угол в тазу в положении лёжа
    private var maxBaseline = 0f            // верхний предел подстройки baseline
    /**
     * A lift cannot start before this timestamp, giving a 150–200 ms dead time after calibration
     * or a finished rep.
     */
    private var settleUntil = 0L
    private var repStartTs = 0L
    /**
     * Lowest angle of the current rep; 180 is the reset value, above any accepted angle (at most
     * 172).
     */
    private var minAngle = 180f

    private var noticeText: String? = null
    private var noticeLevel = FeedbackLevel.INFO
    private var noticeUntil = 0L

    override fun update(frame: PoseFrame?, timestampMs: Long): TrackerOutput {
        // lastTs of 0 marks the first frame after a reset, which skips this check.
        if (lastTs != 0L && (timestampMs < lastTs || timestampMs - lastTs > 1500L)) resetPhase()
        lastTs = timestampMs

        frame ?: return invalid(timestampMs, "Ляг в кадр целиком: трекер не видит плечо, таз и колени", FeedbackLevel.WARN)
        // Frames with fewer than 33 landmarks are rejected before analyzeSetup reads indices
        // 11–26.
        if (frame.landmarks.size < 33) return invalid(timestampMs, "Ляг в кадр целиком: трекер не видит плечо, таз и колени", FeedbackLevel.WARN)

        val setup = analyzeSetup(frame)
        if (!setup.ready) return invalid(timestampMs, setup.hint, setup.level)
        // A usable frame ends any streak of invalid frames.
        invalidSince = 0L

        if (phase == Phase.WAITING) {
            if (calibStart == 0L) {
                calibStart = timestampMs
                samples.clear()
            }
            samples.addLast(setup.hipAngle)
            while (samples.size > 15) samples.removeFirst()

            // Calibration needs at least 900 ms since calibStart and 8 samples, and it judges
            // stillness only on the last 12.
            if (timestampMs - calibStart >= CALIB_MS && samples.size >= 8) {
                val recent = samples.toList().takeLast(12)
                val spread = (recent.maxOrNull() ?: 0f) - (recent.minOrNull() ?: 0f)
                // Example: recent angles between 100° and 110° give a spread of 10, so the median
                // becomes the baseline; a spread between 14 and 24 just keeps the window sliding.
                if (spread <= 14f) {
                    baseline = median(recent)
                    // Базовый угол может подстраиваться вверх не более чем на 10° от калибровки.
                    maxBaseline = baseline + 10f
                    phase = Phase.READY
                    settleUntil = timestampMs + 150L
                    setNotice("Калибровка завершена — начинай скручивания", FeedbackLevel.GOOD, timestampMs, 1500L)
                } else if (timestampMs - calibStart > CALIB_MS + 1300L && spread > 24f) {
                    calibStart = timestampMs
                    samples.clear()
                }
            }
            if (phase == Phase.WAITING) {
                // Example: 450 ms into calibration gives progress 0.5, shown as 50%.
                val progress = if (calibStart != 0L) ((timestampMs - calibStart) / CALIB_MS.toFloat()).coerceIn(0f, 1f) else 0f
                val hint = if (timestampMs - calibStart > CALIB_MS + 900L) "Лежи неподвижно: калибрую положение тела" else "Калибровка… лежи расслабленно на спине (${(progress * 100).toInt()}%)"
                return out(TrackerPhase.CALIBRATING, hint, FeedbackLevel.INFO, true, false, calibration = progress)
            }
        }

        if (phase == Phase.READY) {
            // The baseline creeps upward only when the angle exceeds it by more than 6°, moving 5%
            // of the gap per frame. Example: baseline 120 and angle 130 give 120.5, never above
            // maxBaseline.
            if (setup.hipAngle > baseline + 6f) baseline = min(maxBaseline, baseline + (setup.hipAngle - baseline) * 0.05f)
            // With baseline 120, a rep starts once the angle reaches 108° or less and the settle
            // time has passed.
            if (timestampMs >= settleUntil && setup.hipAngle <= baseline - LIFT_TRIGGER_DELTA) {
                startRep(timestampMs, setup.hipAngle)
                phase = Phase.LIFTING
            } else {
                val (text, level) = liveOrNotice("Ляг ровно, колени согнуты. На выдохе тянись корпусом к коленям, поясница на полу", FeedbackLevel.INFO, timestampMs)
                return out(TrackerPhase.READY, text, level, true, true)
            }
        }

        // minAngle is updated on every active frame so HOLD_UP can measure the rise from the
        // lowest point.
        if (setup.hipAngle < minAngle) minAngle = setup.hipAngle

        when (phase) {
            Phase.LIFTING -> {
                // With baseline 120, HOLD_UP is reached at 98° or less. Above 113° the lift counts
                // as abandoned, and between the two the phase stays LIFTING.
                if (setup.hipAngle <= baseline - UP_DELTA) {
                    phase = Phase.HOLD_UP
                } else if (setup.hipAngle > baseline - 7f) {
                    setNotice("Не засчитано: скручивайся выше — отрывай лопатки от пола и тянись рёбрами к тазу", FeedbackLevel.WARN, timestampMs, 2300L)
                    phase = Phase.READY
                    settleUntil = timestampMs + 150L
                    clearRepData()
                    return out(TrackerPhase.READY, noticeText.orEmpty(), noticeLevel, true, true, repRejected = true)
                }
            }
            Phase.HOLD_UP -> {
                // Both conditions must hold, so the angle has to be above 108° (baseline 120) and
                // at least 5° above the rep's minimum; small jitter at the top does not end the
                // hold.
                if (setup.hipAngle > baseline - 12f && setup.hipAngle > minAngle + 5f) {
                    phase = Phase.RETURNING
                }
            }
            Phase.RETURNING -> {
                // With baseline 120, dropping to 100° or less goes back to HOLD_UP, and reaching
                // 114° finishes the rep.
                if (setup.hipAngle <= baseline - UP_DELTA + 2f) {
                    phase = Phase.HOLD_UP
                } else if (setup.hipAngle >= baseline - 6f) {
                    val countedFlags = finishRep(timestampMs)
                    // Empty live text, so only the notice just set by finishRep is shown.
                    val (text, level) = liveOrNotice("", FeedbackLevel.INFO, timestampMs)
                    return out(TrackerPhase.READY, text, level, true, true, repJustCounted = countedFlags.first, repRejected = countedFlags.second)
                }
            }
            else -> Unit
        }

        // Hint for whichever phase the frame ends in, unless an active notice overrides it.
        val (tphase, textNow, levelNow) = when (phase) {
            Phase.LIFTING -> Triple(TrackerPhase.LIFTING, "Скручивайся выше — отрывай лопатки от пола, тянись рёбрами к тазу", FeedbackLevel.INFO)
            Phase.HOLD_UP -> Triple(TrackerPhase.HOLD_UP, "Отлично! Плавно опускайся, не роняй корпус", FeedbackLevel.GOOD)
            Phase.RETURNING -> Triple(TrackerPhase.RETURNING, "Ниже, плавно до конца", FeedbackLevel.INFO)
            else -> Triple(TrackerPhase.READY, "Ляг ровно, колени согнуты", FeedbackLevel.INFO)
        }
        val (text, level) = liveOrNotice(textNow, levelNow, timestampMs)
        return out(tphase, text, level, true, true)
    }

    private fun startRep(ts: Long, angle: Float) {
        repStartTs = ts; minAngle = angle; noticeText = null; noticeUntil = 0L
    }

    /**
     * Returns (counted, rejected) with exactly one of them true. Duration runs from startRep to
     * the return threshold, so a 500 ms rep is rejected against the 650 ms minimum.
     */
    private fun finishRep(ts: Long): Pair<Boolean, Boolean> {
        val elapsed = ts - repStartTs
        var counted = false; var rejected = false
        if (elapsed >= MIN_REP_MS) {
            reps++
            setNotice("Чисто! +1", FeedbackLevel.GOOD, ts, 950L)
            counted = true
        } else {
            setNotice("Не засчитано: слишком быстро. Скручивайся медленно, без инерции", FeedbackLevel.WARN, ts, 2300L)
            rejected = true
        }
        phase = Phase.READY
        settleUntil = ts + 200L
        clearRepData()
        return counted to rejected
    }

    private fun analyzeSetup(frame: PoseFrame): Setup {
        // Индексы точек позы: 11/12 — плечи, 23/24 — таз, 25/26 — колени.
        val ls = frame.get(11); val rs = frame.get(12)
        val lh = frame.get(23); val rh = frame.get(24)
        val lk = frame.get(25); val rk = frame.get(26)

        val leftScore = ls.visibility + lh.visibility + lk.visibility
        val rightScore = rs.visibility + rh.visibility + rk.visibility
        val leftMin = min(ls.visibility, min(lh.visibility, lk.visibility))
        val rightMin = min(rs.visibility, min(rh.visibility, rk.visibility))
        // Each side scores its weakest point plus 20% of its sum, and ties go to the left.
        // Example: left 0.9/0.9/0.3 scores 0.51 and right 0.7 on all three scores 1.12, so the
        // right side is used.
        val useLeft = leftMin + leftScore * 0.20f >= rightMin + rightScore * 0.20f
        val shoulder = if (useLeft) ls else rs
        val hip = if (useLeft) lh else rh
        val knee = if (useLeft) lk else rk

        // The 180 angle in a failed Setup is never read because ready is false.
        fun fail(hint: String, level: FeedbackLevel = FeedbackLevel.WARN) = Setup(false, hint, level, 180f)
        if (shoulder.visibility < 0.45f || hip.visibility < 0.45f || knee.visibility < 0.45f) {
            return fail("Ляг в кадр целиком: нужны плечо, таз и колено")
        }

        // Torso length and shoulder span use both sides; a span over 0.68 of the torso means the
        // shoulders face the camera. The torsoLen > 1 check avoids dividing by a near-zero length.
        val torsoLen = PoseMath.dist(PoseMath.midpoint(ls, rs), PoseMath.midpoint(lh, rh))
        val shoulderSpan = PoseMath.dist(ls, rs)
        if (torsoLen > 1f && shoulderSpan / torsoLen > 0.68f) return fail("Повернись боком к камере — иначе трекер не видит скручивание")

        val bodyLen = PoseMath.dist(shoulder, hip)
        // The chosen shoulder–hip segment must be at least 11% of the larger frame dimension.
        if (bodyLen < max(frame.width, frame.height) * 0.11f) {
            return fail("Слишком далеко: поставь телефон ближе, чтобы корпус был крупнее")
        }

        // Vertical shoulder–hip offset as a fraction of their distance; above 0.72 the torso is
        // too close to vertical in the image.
        val tilt = abs(shoulder.y - hip.y) / bodyLen
        if (tilt > 0.72f) return fail("Положи телефон сбоку: корпус в кадре должен быть горизонтально")

        // Only angles from 78° to 172° pass, and every later threshold compares against this
        // value.
        val hipAngle = PoseMath.angleDeg(shoulder, hip, knee)
        if (hipAngle > 172f) return fail("Согни колени: стопы на полу, колени под углом примерно 90°")
        if (hipAngle < 78f) return fail("Опусти стопы на пол: колени слишком поджаты к корпусу")

        return Setup(true, "", FeedbackLevel.INFO, hipAngle)
    }

    /**
     * During calibration a bad frame restarts calibration at once; in later phases bad frames are
     * tolerated for 350 ms before a full reset.
     */
    private fun invalid(ts: Long, hint: String, level: FeedbackLevel): TrackerOutput {
        if (phase == Phase.WAITING) { calibStart = 0L; samples.clear() }
        else {
            if (invalidSince == 0L) invalidSince = ts
            if (ts - invalidSince > 350L) resetPhase()
        }
        return out(TrackerPhase.SETUP, hint, level, false, false)
    }

    private fun resetPhase() {
        phase = Phase.WAITING
        calibStart = 0L; samples.clear(); invalidSince = 0L
        baseline = 0f; maxBaseline = 0f; settleUntil = 0L
        clearRepData()
        noticeText = null; noticeLevel = FeedbackLevel.INFO; noticeUntil = 0L
    }

    private fun clearRepData() { repStartTs = 0L; minAngle = 180f }

    private fun setNotice(text: String, level: FeedbackLevel, ts: Long, holdMs: Long) {
        noticeText = text; noticeLevel = level; noticeUntil = ts + holdMs
    }

    /**
     * A notice wins while ts is at or before noticeUntil; after that the live text shows.
     */
    private fun liveOrNotice(liveText: String, liveLevel: FeedbackLevel, ts: Long): Pair<String, FeedbackLevel> =
        if (noticeText != null && ts <= noticeUntil) noticeText.orEmpty() to noticeLevel else liveText to liveLevel

    /**
     * For even sizes this takes the upper middle value, for example index 6 of 12. Callers pass at
     * least 8 values.
     */
    private fun median(values: List<Float>): Float {
        val sorted = values.sorted()
        return sorted[sorted.size / 2]
    }

    private fun out(
        phase: TrackerPhase,
        feedback: String,
        level: FeedbackLevel,
        poseOk: Boolean,
        setupReady: Boolean,
        repJustCounted: Boolean = false,
        repRejected: Boolean = false,
        calibration: Float = 1f
    ) = TrackerOutput(reps, target, phase, feedback, level, poseOk, setupReady, repJustCounted, repRejected, calibration)

    /**
     * The phase and timing are reset so the next frame starts calibration, while reps are kept.
     */
    override fun onCameraChanged() { resetPhase(); lastTs = 0L }

    override fun resetAll() { reps = 0; resetPhase(); lastTs = 0L }

    private data class Setup(val ready: Boolean, val hint: String, val level: FeedbackLevel, val hipAngle: Float)

    /**
     * Times are in milliseconds and deltas in degrees below the calibrated baseline.
     */
    private companion object {
        const val CALIB_MS = 900L
        const val MIN_REP_MS = 650L
        const val LIFT_TRIGGER_DELTA = 12f
        const val UP_DELTA = 22f
    }
}
