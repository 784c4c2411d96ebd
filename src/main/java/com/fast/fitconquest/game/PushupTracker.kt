/*
 * Counts push-ups from a stream of pose frames filmed from the side, using the elbow angle of the
 * better-visible arm and the straightness of the shoulder–hip–ankle line. Each call to update
 * first checks timing and framing through analyzeSetup, then advances a small phase machine
 * (WAITING → TOP → DESCENDING → BOTTOM → ASCENDING → TOP) kept in mutable fields between calls.
 * Form faults are collected per attempt in flags that finishRep reads to accept or reject the rep.
 * Feedback text comes from the current phase unless a timed notice is active. Frames must arrive
 * in timestamp order, or the phase is reset.
 */
package com.fast.fitconquest.game

import kotlin.math.abs

/**
 * Счётчик отжиманий по позе сбоку.
 *
 * Основной критерий: угол локтя на более видимой стороне. Не начинаем счёт, если позу нельзя
 * нормально оценить или телефон стоит неправильно.
 */
class PushupTracker(override val target: Int) : ExerciseTracker {

    /**
     * WAITING means the pose has not yet been held steady for READY_DWELL_MS; TOP means the
     * tracker is armed and waiting for the elbow to bend.
     */
    private enum class Phase { WAITING, TOP, DESCENDING, BOTTOM, ASCENDING }
    /**
     * Result of analyzeSetup; when ready is false, elbow, bodyAngle and sag hold the neutral
     * values 180, 180 and 0, and update never reads them.
     */
    private data class Setup(
        val ready: Boolean,
        val hint: String,
        val level: FeedbackLevel,
        val elbow: Float,
        val bodyAngle: Float,
        val sag: Float,
    )

    /**
     * Only finishRep increases this and only resetAll sets it back to zero, so phase resets keep
     * the count.
     */
    override var reps: Int = 0
        private set

    private var phase = Phase.WAITING
    /**
     * Zero means no frame has been seen yet, which turns off the gap check in update.
     */
    private var lastTs: Long = 0

    /**
     * For both fields, zero means the timer is not running; the first qualifying frame stores its
     * timestamp.
     */
    private var setupSince: Long = 0L
    private var invalidSince: Long = 0L

    // Текущая попытка отжимания
    private var repStartTs: Long = 0L
    /**
     * Starts at 180 so any measured angle lowers it; BOTTOM uses it to detect the push back up.
     */
    private var minElbow: Float = 180f
    private var deepEnough: Boolean = false
    private var sagBad: Boolean = false
    private var pikeBad: Boolean = false
    private var sagSince: Long = 0L
    private var pikeSince: Long = 0L

    /**
     * While non-null and not past noticeUntil, this text replaces the live hint in every output.
     */
    private var noticeText: String? = null
    private var noticeLevel: FeedbackLevel = FeedbackLevel.INFO
    private var noticeUntil: Long = 0L

    override fun update(frame: PoseFrame?, timestampMs: Long): TrackerOutput {
        val lastTimestampSafetyDelta = 1200L

        // A backward jump or a gap over 1200 ms drops the attempt in progress, e.g. lastTs 1000
        // and timestampMs 2300 give a 1300 ms gap, so the phase returns to WAITING.
        if (lastTs != 0L && (timestampMs < lastTs || timestampMs - lastTs > lastTimestampSafetyDelta)) {
            resetPhase()
        }
        lastTs = timestampMs

        // analyzeSetup reads landmarks by index up to 28; this check demands the full set of 33
        // before any get call.
        if (frame == null || frame.landmarks.size < 33) {
            return invalid(timestampMs, "Встань в кадр целиком — трекер не видит позу", FeedbackLevel.WARN)
        }

        val setup = analyzeSetup(frame)
        if (!setup.ready) return invalid(timestampMs, setup.hint, setup.level)
        // A valid frame ends the grace window that invalid uses for short losses of the pose.
        invalidSince = 0L

        // Не стартуем сразу: нужно удержать нормальную позу READY_DWELL_MS.
        if (phase == Phase.WAITING) {
            // With setupSince 5000, frames up to 5349 only report READY; the frame at 5350 arms
            // TOP.
            if (setupSince == 0L) setupSince = timestampMs
            if (timestampMs - setupSince < READY_DWELL_MS) {
                return out(
                    TrackerPhase.READY,
                    "Приготовься… замри на секунду",
                    FeedbackLevel.INFO,
                    poseOk = true,
                    setupReady = true,
                )
            }
            phase = Phase.TOP
            noticeText = null
        }

        // В TOP подход начинается, когда локоть согнут меньше START_ELBOW.
        if (phase == Phase.TOP) {
            // START_ELBOW 140 lies below UP_ELBOW 150, so a slightly bent arm at the top does not
            // start and abort attempts over and over.
            if (setup.elbow < START_ELBOW) {
                startRep(timestampMs, setup.elbow)
                phase = Phase.DESCENDING
            } else {
                val live = liveBodyHint(setup)
                val msg = live ?: "Опускайся на вдохе: локти сгибай примерно до 90°, корпус прямой"
                // A body-line hint is shown as WARN; the plain instruction is INFO, and either one
                // gives way to an active notice.
                val (text, level) = liveOrNotice(msg, if (live != null) FeedbackLevel.WARN else FeedbackLevel.INFO, timestampMs)
                return out(TrackerPhase.READY, text, level, poseOk = true, setupReady = true)
            }
        }

        return handleActiveRep(timestampMs, setup)
    }

    private fun handleActiveRep(ts: Long, setup: Setup): TrackerOutput {
        val elbow = setup.elbow
        // The deepest bend of this attempt, used by the BOTTOM → ASCENDING check.
        if (elbow < minElbow) minElbow = elbow
        // Body faults are latched on every active frame, whatever the phase.
        updateBodyFlags(ts, setup)

        val liveBody = liveBodyHint(setup)

        when (phase) {
            Phase.DESCENDING -> {
                if (elbow <= BOTTOM_ELBOW) {
                    phase = Phase.BOTTOM
                    deepEnough = true
                } else if (elbow >= UP_ELBOW && !deepEnough) {
                    setNotice(
                        "Не засчитано: не хватило глубины. Опускайся ниже, локти примерно до 90°",
                        FeedbackLevel.WARN,
                        ts,
                        2300L,
                    )
                    phase = Phase.TOP
                    clearRepData()
                    // The empty live text never shows, because the notice was set just above with
                    // a 2300 ms hold.
                    val (text, level) = liveOrNotice("", FeedbackLevel.INFO, ts)
                    return out(TrackerPhase.READY, text, level, poseOk = true, setupReady = true, repRejected = true)
                }
            }
            Phase.BOTTOM -> {
                // Both margins are needed: with minElbow 85, the first bound asks for more than 93
                // and the second for more than 101, so the elbow must pass 101.
                if (elbow > minElbow + 8f && elbow > BOTTOM_ELBOW + 3f) phase = Phase.ASCENDING
            }
            Phase.ASCENDING -> {
                if (elbow >= UP_ELBOW) {
                    val result = finishRep(ts)
                    val (text, level) = liveOrNotice("", FeedbackLevel.INFO, ts)
                    return out(
                        TrackerPhase.READY,
                        text,
                        level,
                        poseOk = true,
                        setupReady = true,
                        repJustCounted = result.first,
                        repRejected = result.second,
                    )
                }
                // Снова опустился, не дожав вверх — возвращаемся в нижнюю фазу.
                if (elbow < BOTTOM_ELBOW + 20f) phase = Phase.BOTTOM
            }
            Phase.TOP, Phase.WAITING -> Unit
        }

        val phaseForUi = when (phase) {
            Phase.WAITING, Phase.TOP -> TrackerPhase.READY
            Phase.DESCENDING -> TrackerPhase.LOWERING
            Phase.BOTTOM -> TrackerPhase.BOTTOM
            Phase.ASCENDING -> TrackerPhase.RISING
        }

        val liveFallback = when (phase) {
            Phase.DESCENDING -> liveBody ?: "Ниже, локти до ~90° — грудь почти к полу"
            Phase.BOTTOM -> liveBody ?: "Глубина есть! Выжимайся вверх"
            Phase.ASCENDING -> liveBody ?: "Выжимайся до конца, корпус прямой"
            else -> liveBody ?: "Опускайся на вдохе"
        }
        // BOTTOM reports GOOD to confirm depth; any body fault downgrades the level to WARN.
        val fallbackLevel = if (liveBody != null) FeedbackLevel.WARN else when (phase) {
            Phase.BOTTOM -> FeedbackLevel.GOOD
            else -> FeedbackLevel.INFO
        }
        val (text, level) = liveOrNotice(liveFallback, fallbackLevel, ts)
        return out(phaseForUi, text, level, poseOk = true, setupReady = true)
    }

    /**
     * Clears the previous notice as well, so a new attempt does not keep showing the last verdict.
     */
    private fun startRep(ts: Long, elbow: Float) {
        repStartTs = ts
        minElbow = elbow
        deepEnough = false
        sagBad = false
        pikeBad = false
        sagSince = 0L
        pikeSince = 0L
        noticeText = null
        noticeUntil = 0L
    }

    /**
     * Returns (justCounted, rejected); exactly one of the two is true after every call.
     */
    private fun finishRep(ts: Long): Pair<Boolean, Boolean> {
        val durationMs = ts - repStartTs
        var justCounted = false
        var rejected = true

        // Every condition must pass: for example, a deep, straight rep taking 430 ms from startRep
        // to full extension is rejected as too fast. The when below gives body faults priority
        // over speed, and speed priority over depth.
        if (!deepEnough || sagBad || pikeBad || durationMs < MIN_REP_MS) {
            val reason = when {
                sagBad && pikeBad ->
                    "Не засчитано: корпус не прямой. Держи тело одной линией — напряги пресс и ягодицы"
                sagBad ->
                    "Не засчитано: таз провисает. Напряги пресс и ягодицы — тело одной линией"
                pikeBad ->
                    "Не засчитано: таз задирается вверх. Опусти бёдра — тело одной линией"
                durationMs < MIN_REP_MS ->
                    "Не засчитано: слишком быстро. Делай плавно, без рывков"
                else ->
                    "Не засчитано: не хватило глубины. Опускайся ниже, локти примерно до 90°"
            }
            // Rejections stay on screen for 2400 ms, while the success notice lasts only 950 ms.
            setNotice(reason, FeedbackLevel.ERROR, ts, 2400L)
        } else {
            reps += 1
            justCounted = true
            rejected = false
            setNotice("Чисто! +1", FeedbackLevel.GOOD, ts, 950L)
        }

        // Going straight back to TOP lets the next rep start without a new dwell period.
        phase = Phase.TOP
        clearRepData()
        return justCounted to rejected
    }

    /**
     * sagBad and pikeBad never clear inside an attempt; only startRep, clearRepData or a reset
     * clears them.
     */
    private fun updateBodyFlags(ts: Long, setup: Setup) {
        // Ниже BODY_WARN_ANGLE корпус считается изогнутым; подход портится, если изгиб держится 220 мс
        // или угол сразу ниже BODY_BAD_ANGLE.
        if (setup.bodyAngle < BODY_WARN_ANGLE) {
            // A non-negative sag ratio is treated as a sagging pelvis and a negative one as a
            // raised pelvis; switching direction restarts the other timer.
            if (setup.sag >= 0f) {
                pikeSince = 0L
                if (sagSince == 0L) sagSince = ts
                if (ts - sagSince >= 220L || setup.bodyAngle < BODY_BAD_ANGLE) {
                    sagBad = true
                }
            } else {
                sagSince = 0L
                if (pikeSince == 0L) pikeSince = ts
                if (ts - pikeSince >= 220L || setup.bodyAngle < BODY_BAD_ANGLE) {
                    pikeBad = true
                }
            }
        } else {
            sagSince = 0L
            pikeSince = 0L
        }
    }

    /**
     * Gives a hint from the current frame only, while updateBodyFlags decides whether the fault
     * lasted long enough to spoil the rep.
     */
    private fun liveBodyHint(setup: Setup): String? {
        if (setup.bodyAngle >= BODY_WARN_ANGLE) return null
        return if (setup.sag >= 0f) {
            "Таз провисает — напряги пресс и ягодицы, держи тело одной линией"
        } else {
            "Таз слишком высоко — опусти бёдра, тело должно быть одной линией"
        }
    }

    /**
     * Runs the checks in order — visibility, side-on orientation, distance, horizontal body — and
     * the first failure returns its hint.
     */
    private fun analyzeSetup(frame: PoseFrame): Setup {
        val leftShoulder = frame.get(11)
        val rightShoulder = frame.get(12)
        val leftElbow = frame.get(13)
        val rightElbow = frame.get(14)
        val leftWrist = frame.get(15)
        val rightWrist = frame.get(16)
        val leftHip = frame.get(23)
        val rightHip = frame.get(24)
        val leftAnkle = frame.get(27)
        val rightAnkle = frame.get(28)

        // Выбираем более видимую сторону руки; таз и стопу берём с той же стороны, если она видна не хуже.
        val leftScore = minOf(leftShoulder.visibility, leftElbow.visibility, leftWrist.visibility) +
            (leftShoulder.visibility + leftElbow.visibility + leftWrist.visibility) * 0.2f
        val rightScore = minOf(rightShoulder.visibility, rightElbow.visibility, rightWrist.visibility) +
            (rightShoulder.visibility + rightElbow.visibility + rightWrist.visibility) * 0.2f
        // Each score is the weakest point plus 0.2 × the sum, e.g. visibilities 0.9, 0.8 and 0.5
        // give 0.5 + 0.44 = 0.94. A tie picks the left side.
        val side = if (leftScore >= rightScore) "L" else "R"
        val shoulder = if (side == "L") leftShoulder else rightShoulder
        val elbow = if (side == "L") leftElbow else rightElbow
        val wrist = if (side == "L") leftWrist else rightWrist

        val leftLegScore = minOf(leftHip.visibility, leftAnkle.visibility)
        val rightLegScore = minOf(rightHip.visibility, rightAnkle.visibility)
        // The hip and ankle follow the arm side unless the other leg's weakest landmark is
        // strictly more visible.
        val hipPair = if (side == "L") {
            if (leftLegScore >= rightLegScore) leftHip to leftAnkle else rightHip to rightAnkle
        } else {
            if (rightLegScore >= leftLegScore) rightHip to rightAnkle else leftHip to leftAnkle
        }
        val hip = hipPair.first
        val ankle = hipPair.second

        // Every chosen landmark must reach 0.45 visibility, so the angles are never built from
        // poorly seen points.
        if (shoulder.visibility < 0.45f || elbow.visibility < 0.45f || wrist.visibility < 0.45f ||
            hip.visibility < 0.45f || ankle.visibility < 0.45f
        ) {
            return Setup(
                ready = false,
                hint = "Встань в кадр целиком: нужны плечо, локоть, кисть, таз и стопы",
                level = FeedbackLevel.WARN,
                elbow = 180f,
                bodyAngle = 180f,
                sag = 0f,
            )
        }

        // A wide shoulder span compared with torso length means the body faces the camera, e.g. a
        // span of 60 and a torso of 80 give 0.75, which is over 0.68 and rejected.
        val shoulderMid = PoseMath.midpoint(leftShoulder, rightShoulder)
        val hipMid = PoseMath.midpoint(leftHip, rightHip)
        val torsoLen = PoseMath.dist(shoulderMid, hipMid)
        val shoulderSpan = PoseMath.dist(leftShoulder, rightShoulder)
        // The torsoLen > 1 guard skips the ratio when the torso has almost no length.
        if (torsoLen > 1f && shoulderSpan / torsoLen > 0.68f) {
            return Setup(false, "Повернись боком к камере — иначе трекер не видит глубину отжимания", FeedbackLevel.WARN, 180f, 180f, 0f)
        }

        val bodyLen = PoseMath.dist(shoulder, ankle)
        // Measured against the larger frame side, e.g. 1280×720 needs a shoulder–ankle distance of
        // at least 307.2.
        if (bodyLen < maxOf(frame.width, frame.height) * 0.24f) {
            return Setup(false, "Слишком далеко: подойди ближе или поставь телефон рядом", FeedbackLevel.WARN, 180f, 180f, 0f)
        }

        // Vertical share of the shoulder–ankle line: 0 is flat and 1 is upright, so over 0.62
        // means the phone shows the body standing rather than lying.
        val planarHeight = abs(ankle.y - shoulder.y) / bodyLen
        if (planarHeight > 0.62f) {
            return Setup(false, "Положи телефон сбоку: тело в кадре должно быть горизонтально", FeedbackLevel.WARN, 180f, 180f, 0f)
        }

        return Setup(
            ready = true,
            hint = "",
            level = FeedbackLevel.INFO,
            elbow = PoseMath.angleDeg(shoulder, elbow, wrist),
            bodyAngle = PoseMath.angleDeg(shoulder, hip, ankle),
            sag = PoseMath.sagRatio(shoulder, hip, ankle),
        )
    }

    /**
     * Clearing setupSince makes the READY dwell start again once the pose returns.
     */
    private fun invalid(ts: Long, hint: String, level: FeedbackLevel): TrackerOutput {
        setupSince = 0L
        // Короткие микро-пропажи не наказываем. Если надолго исчезли — начнём с чистой TOP-фазы.
        if (phase != Phase.WAITING) {
            if (invalidSince == 0L) invalidSince = ts
            // A phase in progress survives up to 300 ms of bad frames; after that the attempt is
            // dropped and the state returns to WAITING.
            if (ts - invalidSince > 300L) resetPhase()
        }
        return out(
            phase = TrackerPhase.SETUP,
            feedback = hint,
            level = level,
            poseOk = false,
            setupReady = false,
        )
    }

    /**
     * Keeps reps and lastTs; callers that need those cleared do it themselves.
     */
    private fun resetPhase() {
        phase = Phase.WAITING
        setupSince = 0L
        invalidSince = 0L
        clearRepData()
        noticeText = null
        noticeLevel = FeedbackLevel.INFO
        noticeUntil = 0L
    }

    /**
     * Leaves the notice untouched, so a verdict set just before this call stays visible.
     */
    private fun clearRepData() {
        repStartTs = 0L
        minElbow = 180f
        deepEnough = false
        sagBad = false
        pikeBad = false
        sagSince = 0L
        pikeSince = 0L
    }

    private fun setNotice(text: String, level: FeedbackLevel, ts: Long, holdMs: Long) {
        noticeText = text
        noticeLevel = level
        noticeUntil = ts + holdMs
    }

    /**
     * The notice still shows at exactly noticeUntil because the comparison is inclusive.
     */
    private fun liveOrNotice(liveText: String, liveLevel: FeedbackLevel, ts: Long): Pair<String, FeedbackLevel> {
        val text = noticeText
        return if (text != null && ts <= noticeUntil) text to noticeLevel else liveText to liveLevel
    }

    private fun out(
        phase: TrackerPhase,
        feedback: String,
        level: FeedbackLevel,
        poseOk: Boolean,
        setupReady: Boolean,
        repJustCounted: Boolean = false,
        repRejected: Boolean = false,
    ) = TrackerOutput(
        reps = reps,
        target = target,
        phase = phase,
        feedback = feedback,
        level = level,
        poseOk = poseOk,
        setupReady = setupReady,
        repJustCounted = repJustCounted,
        repRejected = repRejected,
    )

    /**
     * Clears lastTs too, so the first frame from the new camera is not judged against the old
     * timestamps.
     */
    override fun onCameraChanged() {
        resetPhase()
        lastTs = 0L
    }

    override fun resetAll() {
        reps = 0
        resetPhase()
        lastTs = 0L
    }

    /**
     * Elbow thresholds are ordered BOTTOM 98 < START 140 < UP 150, and body angles BAD 148 < WARN
     * 163; the phase checks depend on this order.
     */
    private companion object {
        const val START_ELBOW = 140f
        const val UP_ELBOW = 150f
        const val BOTTOM_ELBOW = 98f
        const val BODY_WARN_ANGLE = 163f
        const val BODY_BAD_ANGLE = 148f
        const val MIN_REP_MS = 500L
        const val READY_DWELL_MS = 350L
    }
}
