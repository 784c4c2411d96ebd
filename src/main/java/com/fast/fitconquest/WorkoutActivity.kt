/*
 * Runs one exercise session for a country. It reads the session settings from the launching
 * Intent, gets camera permission, then binds a CameraX preview and an analysis stream to whichever
 * camera exists. Each analysis frame goes to an ML Kit pose detector, becomes a PoseFrame, is
 * smoothed and is handed to a PushupTracker or AbsTracker on a single worker thread. Each tracker
 * result is posted to the main thread to update the counter, feedback card, overlay, tones and
 * vibration. The volatile destroyed and successShown flags are shared by both threads and stop
 * frame processing once the Activity is torn down or the target is reached. setupDetector must run
 * before the camera starts, because bindCamera only attaches the analyzer when the executor
 * already exists.
 */
package com.fast.fitconquest

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.fast.fitconquest.data.ProgressStore
import com.fast.fitconquest.databinding.ActivityWorkoutBinding
import com.fast.fitconquest.game.AbsTracker
import com.fast.fitconquest.game.ExerciseTracker
import com.fast.fitconquest.game.ExerciseType
import com.fast.fitconquest.game.FeedbackLevel
import com.fast.fitconquest.game.LandmarkSmoother
import com.fast.fitconquest.game.PoseFrame
import com.fast.fitconquest.game.PoseLm
import com.fast.fitconquest.game.PushupTracker
import com.fast.fitconquest.game.TrackerOutput
import com.fast.fitconquest.game.TrackerPhase
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.PoseDetector
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Workout screen: CameraX preview -> ML Kit POSE DETECTION (base model, stream mode)
 * -> smoothed landmarks -> an exercise tracker -> live overlay + voice-less
 * haptic/tone feedback.
 *
 * Robustness: all camera/lifecycle/analysis work is guarded against Activity
 * destruction. Detection results are processed on the camera executor and the
 * resulting UI updates are posted to the main thread, so the UI (TextViews / canvas)
 * is only ever touched from the main thread.
 */
class WorkoutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWorkoutBinding

    /**
     * Initialized only after the empty-countryId check in onCreate, so onResume must test
     * isInitialized before touching anything.
     */
    private lateinit var store: ProgressStore
    /**
     * An empty value makes onCreate finish at once. Otherwise it is the key passed to markCaptured
     * and returned in the result Intent.
     */
    private var countryId = ""
    private var countryName = ""
    private var countryFlag = "🌍"
    /**
     * Chooses the tracker class and is the key under which each counted rep is stored.
     */
    private var mode = ExerciseType.PUSHUPS
    /**
     * Always at least 1 after onCreate. It sets the progress bar maximum and the tracker's goal.
     */
    private var target = 10

    /**
     * Stays null until the provider future completes on the main thread. flipCamera ignores taps
     * until then.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * bindCamera overwrites this with the camera actually bound, which can differ from the one
     * requested when only one camera exists.
     */
    private var isFrontCamera = false   // default = BACK camera (flip -> front)
    private var detector: PoseDetector? = null
    private var cameraExecutor: ExecutorService? = null
    /**
     * Fed by processFrame on the camera executor and reset by flipCamera on the main thread.
     */
    private var tracker: ExerciseTracker? = null
    private val smoother = LandmarkSmoother()

    private var toneGenerator: ToneGenerator? = null
    /**
     * Written on the main thread in showSuccess and read by analyze and processFrame on the
     * executor. Once set, no further frames reach the tracker.
     */
    @Volatile private var successShown = false
    /**
     * Set first in onDestroy so that executor callbacks and posted runnables already in flight
     * return without touching released objects.
     */
    @Volatile private var destroyed = false

    // UI-call throttling (main thread only)
    private var lastShownLevel: FeedbackLevel? = null
    /**
     * Starts at -1, so the first tracker output writes the counter unless its reps is also -1.
     */
    private var shownReps = -1
    /**
     * Cache of the last text written to each view. setFeedback and setPhaseText skip setText when
     * a frame repeats the same strings.
     */
    private var shownFeedback = ""; private var shownLabel = ""; private var shownPhase = ""
    private val mainHandler = Handler(Looper.getMainLooper())

    // Permission handling
    private var permissionRequested = false      // a permission result was received
    /**
     * When true, the permission button opens the app's settings page instead of asking again.
     */
    private var currentPermanentlyDenied = false // button label / action mode
    /**
     * Set before the asynchronous provider lookup so that onCreate and onResume cannot both bind.
     * Cleared only when that lookup fails.
     */
    private var cameraStarted = false            // guard against double startCamera
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the Activity is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionRequested = true
        if (granted) {
            binding.permissionCard.visibility = View.GONE
            startCameraIfPossible()
        } else {
            // If after a denial the system stops showing the dialog, it was
            // permanently denied ("Don't ask again") -> offer settings instead.
            val permanent = !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            // After a first denial the rationale flag is true, so the card offers "allow" again.
            // Once the system suppresses the dialog the flag is false, and the card switches to
            // opening settings.
            showPermissionCard(permanent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws edge to edge. applyInsets then pushes the top bar and feedback card clear of
        // system bars and cutouts.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Keeps the display on for the whole workout, since the user is not touching the phone.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityWorkoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        countryId = intent.getStringExtra(EXTRA_COUNTRY_ID) ?: ""
        countryName = intent.getStringExtra(EXTRA_NAME) ?: "Страна"
        countryFlag = intent.getStringExtra(EXTRA_FLAG) ?: "🌍"
        mode = ExerciseType.fromKey(intent.getStringExtra(EXTRA_MODE))
        // A missing extra gives 10. A value of 0 or below becomes 1, so the progress bar maximum
        // is never zero.
        target = intent.getIntExtra(EXTRA_TARGET, 10).coerceAtLeast(1)

        // Returns before the store, tracker and detector are created. The guards in onResume and
        // onDestroy rely on this early exit.
        if (countryId.isEmpty()) { finish(); return }

        store = ProgressStore(this)
        // Any mode other than PUSHUPS gets an AbsTracker.
        tracker = if (mode == ExerciseType.PUSHUPS) PushupTracker(target) else AbsTracker(target)

        applyInsets()
        setupUi()
        // Must come before startCameraIfPossible, because bindCamera skips binding when
        // cameraExecutor is still null.
        setupDetector()

        if (hasCameraPermission()) {
            binding.permissionCard.visibility = View.GONE
            startCameraIfPossible()
        } else {
            showPermissionCard(false)
            // The card is shown first with the non-permanent text so it is already in place if the
            // request is denied.
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Returning from the system Settings after enabling camera must resume the
     * workout automatically. startCameraIfPossible is guarded against double starts,
     * so calling it here is safe.
     */
    override fun onResume() {
        super.onResume()
        // Covers the early-finish path in onCreate, where store was never assigned.
        if (!::store.isInitialized || countryId.isEmpty()) return
        // Restarts the camera after the user grants permission in Settings. Skipped when the
        // camera is already running or the goal was already reached.
        if (hasCameraPermission() && !cameraStarted && !successShown) {
            binding.permissionCard.visibility = View.GONE
            startCameraIfPossible()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only stops a playing tone. The generator stays alive so it can be reused after resuming.
        try { toneGenerator?.stopTone() } catch (_: Exception) {}
    }

    override fun onDestroy() {
        // Raised before any release, so analyzer and detector callbacks queued on the executor see
        // it and stop.
        destroyed = true
        // Drops handleOutput runnables that are still pending and would otherwise touch views
        // after teardown.
        mainHandler.removeCallbacksAndMessages(null)
        // Unbinding first stops new frames. Then the detector is closed, and the executor shutdown
        // refuses new tasks without waiting for running ones.
        try { cameraProvider?.unbindAll() } catch (_: Exception) {}
        try { detector?.close() } catch (_: Exception) {}
        cameraExecutor?.shutdown()
        try { toneGenerator?.release() } catch (_: Exception) {}
        toneGenerator = null
        super.onDestroy()
    }

    private fun applyInsets() {
        val mask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        ViewCompat.setOnApplyWindowInsetsListener(binding.topBar) { v, insets ->
            val p = insets.getInsets(mask)
            // At density 2.75 with no left inset, dp(12) gives 33 px of left padding. The existing
            // bottom padding is kept unchanged.
            v.setPadding(dp(12) + p.left, dp(8) + p.top, dp(12) + p.right, v.paddingBottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.feedbackCard) { v, insets ->
            val p = insets.getInsets(mask)
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = dp(12) + p.left; rightMargin = dp(12) + p.right
                bottomMargin = dp(14) + p.bottom
            }
            // Reassigning the same params object triggers a new layout pass so the changed margins
            // take effect.
            v.layoutParams = v.layoutParams
            insets
        }
        // Forces an inset dispatch so both listeners run even if insets were already delivered
        // before they were attached.
        ViewCompat.requestApplyInsets(binding.topBar)
        ViewCompat.requestApplyInsets(binding.feedbackCard)
    }

    private fun setupUi() {
        binding.titleFlag.text = countryFlag
        binding.titleName.text = countryName
        binding.titleMode.text = "Захват · ${mode.title}"
        binding.counterTarget.text = "/ $target"
        binding.counterCurrent.text = "0"
        // Progress counts reps directly. handleOutput caps the value at target, so extra reps keep
        // the bar full.
        binding.progressBar.max = target
        binding.progressBar.setProgressCompat(0, false)

        binding.backBtn.setOnClickListener { finish() }
        binding.successBtn.setOnClickListener { finish() }
        binding.flipBtn.setOnClickListener { flipCamera() }
        // The button has two modes, set by showPermissionCard: repeat the permission request, or
        // open the app's settings page.
        binding.permissionBtn.setOnClickListener {
            if (currentPermanentlyDenied) openAppSettings()
            else permissionLauncher.launch(Manifest.permission.CAMERA)
        }
        binding.feedbackLabel.text = "ПОДСКАЗКА"
        binding.feedbackText.text = "Наводим камеру…"
    }

    /**
     * STREAM_MODE suits a continuous video feed, where consecutive frames are related.
     */
    private fun setupDetector() {
        val options = PoseDetectorOptions.Builder()
            .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
            .build()
        detector = PoseDetection.getClient(options)
        // Uses a single thread, so the analyzer and all ML Kit listeners run one at a time. Calls
        // to the smoother and tracker from processFrame therefore never overlap each other.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The constructor can throw on some devices. The generator then stays null, and playTone
        // does nothing.
        try { toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 60) } catch (_: Exception) {}
    }

    // ---------------------------------------------------------------- camera

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    private fun showPermissionCard(permanentlyDenied: Boolean) {
        currentPermanentlyDenied = permanentlyDenied
        binding.permissionCard.visibility = View.VISIBLE
        if (permanentlyDenied) {
            binding.permissionText.text =
                "Доступ к камере запрещён в настройках. Открой настройки приложения " +
                "и разреши камеру — без неё трекер не сможет засчитать упражнение."
            binding.permissionBtn.text = "Открыть настройки"
        } else {
            binding.permissionText.text =
                "Камера нужна, чтобы трекер видел твою позу. Видео обрабатывается " +
                "только на устройстве и никуда не отправляется."
            binding.permissionBtn.text = "Разрешить камеру"
        }
    }

    /**
     * Sends the user to this app's settings page. On return, onResume starts the camera if
     * permission is now granted.
     */
    private fun openAppSettings() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
        )
    }

    private fun startCameraIfPossible() {
        if (cameraStarted || destroyed || successShown) return
        // Set before the asynchronous lookup, so a second call arriving before the listener runs
        // returns immediately.
        cameraStarted = true

        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so bindCamera and any error display touch views
        // only on the main thread.
        providerFuture.addListener({
            // The Activity may have been destroyed or finished while the provider was still
            // loading.
            if (destroyed || isFinishing) return@addListener
            try {
                cameraProvider = providerFuture.get()
                bindCamera(isFrontCamera)
            } catch (e: Exception) {
                // Clearing the flag lets onResume or the permission callback try again later.
                cameraStarted = false   // allow a later retry (e.g. after granting)
                showCameraError(e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Bind preview + analysis, preferring [wantFront] but falling back to whatever exists. */
    private fun bindCamera(wantFront: Boolean) {
        // Does nothing until the provider has been obtained.
        val provider = cameraProvider ?: return
        val front = CameraSelector.DEFAULT_FRONT_CAMERA
        val back = CameraSelector.DEFAULT_BACK_CAMERA
        // A failing query counts as "no such camera" instead of aborting the bind.
        val hasFront = try { provider.hasCamera(front) } catch (_: Exception) { false }
        val hasBack = try { provider.hasCamera(back) } catch (_: Exception) { false }

        if (!hasFront && !hasBack) {
            showCameraError(IllegalStateException("камера не найдена"))
            return
        }

        // Enable the flip button only when there are really two cameras.
        val canFlip = hasFront && hasBack
        binding.flipBtn.isEnabled = canFlip
        binding.flipBtn.alpha = if (canFlip) 1f else 0.4f

        // For example, asking for the front camera when only a back one exists gives back. Asking
        // for the back camera when only a front one exists gives front.
        val selector = when {
            wantFront && hasFront -> front
            hasFront && !hasBack -> front
            else -> back
        }
        isFrontCamera = (selector == front)

        try {
            // Asks for 640x480. If that size is unavailable, the closest larger size is taken
            // first, then the closest smaller.
            val resolution = ResolutionSelector.Builder()
                .setResolutionStrategy(
                    ResolutionStrategy(
                        Size(640, 480),
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                    )
                )
                .build()

            val preview = Preview.Builder()
                .setResolutionSelector(resolution)
                .build()
                .also { it.setSurfaceProvider(binding.previewView.surfaceProvider) }

            // KEEP_ONLY_LATEST drops frames that arrive while one is being processed. The next
            // frame is delivered only after analyze's proxy is closed.
            val analysis = ImageAnalysis.Builder()
                .setResolutionSelector(resolution)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            // Without an executor nothing is bound, and the preview stays blank.
            val exec = cameraExecutor
            if (exec != null) {
                analysis.setAnalyzer(exec, this::analyze)
                // Clears any earlier binding. This is required when flipCamera rebinds with a
                // different selector.
                provider.unbindAll()
                provider.bindToLifecycle(this, selector, preview, analysis)
                binding.permissionCard.visibility = View.GONE
                binding.overlay.clear()
            }
        } catch (e: Exception) {
            showCameraError(e)
        }
    }

    /** Rebind with the other camera and reset the tracker's camera-dependent state. */
    private fun flipCamera() {
        if (successShown) return
        // Ignored until a provider exists or while only one camera is present.
        if (cameraProvider == null || !binding.flipBtn.isEnabled) return
        val wantFront = !isFrontCamera
        // The tracker and smoother are reset before rebinding, so landmarks from the old camera's
        // view are not mixed with the new one.
        tracker?.onCameraChanged()
        smoother.reset()
        binding.overlay.clear()
        bindCamera(wantFront)
        tracker?.let {
            // Shows the tracker's current rep count and syncs shownReps, so the next handleOutput
            // does not rewrite the same number.
            binding.counterCurrent.text = it.reps.toString()
            shownReps = it.reps
            setFeedback("Камера переключена. Приготовься…", FeedbackLevel.INFO, "ПОДСКАЗКА")
            setPhaseText("Приготовься")
        }
    }

    /**
     * Reports a camera failure both as a long toast and in the feedback card with the error level.
     */
    private fun showCameraError(e: Exception) {
        val msg = "Не удалось открыть камеру: ${e.localizedMessage ?: "неизвестная ошибка"}"
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        setFeedback(msg, FeedbackLevel.ERROR, "ОШИБКА")
    }

    // --------------------------------------------------------------- analysis

    private fun analyze(imageProxy: ImageProxy) {
        // Every exit path closes imageProxy. Otherwise KEEP_ONLY_LATEST would never deliver
        // another frame.
        if (destroyed || successShown) { imageProxy.close(); return }
        val mediaImage = imageProxy.image
        val exec = cameraExecutor
        val det = detector
        if (mediaImage == null || exec == null || det == null) { imageProxy.close(); return }

        val rotation = imageProxy.imageInfo.rotationDegrees
        // With rotation 90 and a 640x480 buffer, displayW is 480 and displayH is 640. This matches
        // the upright coordinates the detector reports for the rotated InputImage.
        val displayW = if (rotation == 90 || rotation == 270) imageProxy.height else imageProxy.width
        val displayH = if (rotation == 90 || rotation == 270) imageProxy.width else imageProxy.height

        val image = InputImage.fromMediaImage(mediaImage, rotation)
        // The success, failure and cancel listeners all run on the camera executor, so their
        // tracker work is serialized with other frames.
        det.process(image)
            .addOnSuccessListener(exec) { pose ->
                try {
                    // The proxy is closed in finally only after processing completes, which
                    // throttles the camera to the detector's speed.
                    if (destroyed || successShown) return@addOnSuccessListener
                    // A null pose becomes a null frame and is handled the same way as a failed
                    // detection.
                    val raw = pose?.let { poseToFrame(it, displayW, displayH) }
                    processFrame(raw, SystemClock.elapsedRealtime(), exec)
                } finally { imageProxy.close() }
            }
            .addOnFailureListener(exec) {
                try {
                    if (destroyed || successShown) return@addOnFailureListener
                    // A failed frame is treated as "no pose".
                    processFrame(null, SystemClock.elapsedRealtime(), exec)
                } finally { imageProxy.close() }
            }
            .addOnCanceledListener(exec) { imageProxy.close() }
    }

    private fun poseToFrame(pose: Pose, width: Int, height: Int): PoseFrame {
        // Each index 0 to 32 is used as the landmark type. A missing landmark is stored as zeros
        // with zero likelihood, so list positions stay aligned with landmark types.
        val lms = ArrayList<PoseLm>(LANDMARK_COUNT)
        for (t in 0 until LANDMARK_COUNT) {
            val lm = pose.getPoseLandmark(t)
            if (lm == null) lms.add(PoseLm(0f, 0f, 0f))
            else lms.add(PoseLm(lm.position.x, lm.position.y, lm.inFrameLikelihood))
        }
        return PoseFrame(lms, width, height)
    }

    /** Worker thread: smooth, run the tracker, then post a render snapshot to main. */
    private fun processFrame(rawFrame: PoseFrame?, ts: Long, exec: ExecutorService) {
        // Runs on the camera executor. The early checks repeat analyze's guards because the flags
        // can change while detection is running.
        if (destroyed || successShown) return
        val tr = tracker ?: return

        // When the pose is lost, the smoother's history is reset so the next detection is not
        // blended with stale positions.
        val frame = if (rawFrame != null) smoother.smooth(rawFrame, ts) else { smoother.reset(); null }
        // The tracker is updated even with a null frame, so it can react to losing the pose.
        val out = tr.update(frame, ts)

        // Only the immutable output and the raw frame cross to the main thread. The overlay draws
        // the raw landmarks, not the smoothed ones.
        mainHandler.post {
            if (destroyed) return@post
            handleOutput(out, rawFrame)
        }
    }

    // --------------------------------------------------------------- main-thread UI

    private fun handleOutput(out: TrackerOutput, rawFrame: PoseFrame?) {
        // Outputs posted before completion can arrive after showSuccess. They are dropped here.
        if (successShown) return

        if (rawFrame != null) binding.overlay.setPose(rawFrame, isFrontCamera, out.level)
        else binding.overlay.clear()

        // Rep counted -> tone + vibration; every rep is persisted.
        if (out.repJustCounted) {
            // Each counted rep is stored immediately, one at a time, so leaving mid-set keeps the
            // reps already done.
            store.addReps(mode, 1)
            playTone(ToneGenerator.TONE_PROP_BEEP, 110)
            // The pattern means no delay, then 35 ms on. A repeat value of -1 plays it once. The
            // rejection pattern adds 70 ms off and a second 35 ms pulse.
            vibrate(longArrayOf(0, 35), -1)
        } else if (out.repRejected) {
            playTone(ToneGenerator.TONE_PROP_NACK, 160)
            vibrate(longArrayOf(0, 35, 70, 35), -1)
        }

        if (out.reps != shownReps) {
            shownReps = out.reps
            binding.counterCurrent.text = out.reps.toString()
            // With a target of 10 and 12 reps, the bar shows 10 while the counter shows 12.
            binding.progressBar.setProgressCompat(out.reps.coerceAtMost(target), true)
        }

        // Label precedence: a counted rep beats a rejected one, which beats the feedback level.
        // Calibration is shown only when the level is INFO.
        val label = when {
            out.repJustCounted -> "ЗАСЧИТАНО"
            out.repRejected -> "НЕ ЗАСЧИТАНО"
            out.level == FeedbackLevel.GOOD -> "ОТЛИЧНО"
            out.level == FeedbackLevel.WARN -> "ВНИМАНИЕ"
            out.level == FeedbackLevel.ERROR -> "ОШИБКА"
            out.phase == TrackerPhase.CALIBRATING -> "КАЛИБРОВКА"
            else -> "ПОДСКАЗКА"
        }
        setFeedback(out.feedback, out.level, label)
        setPhaseText(phaseLabel(out))

        // Completion is checked after the frame's UI updates, so the final rep is shown before the
        // success overlay appears.
        if (out.completed) showSuccess(out)
    }

    private fun phaseLabel(o: TrackerOutput): String = when (o.phase) {
        TrackerPhase.SETUP -> if (o.poseOk) "Приготовься" else "Ищу позу"
        // The calibration fraction is truncated, for example 0.456 shows as 45%.
        TrackerPhase.CALIBRATING -> "Калибровка ${(o.calibration * 100).toInt()}%"
        // In READY, the label depends on whether the tracker's feedback text begins with the "get
        // ready" prefix.
        TrackerPhase.READY -> if (o.feedback.startsWith("Приготовься")) "Приготовься" else "Готов к повтору"
        TrackerPhase.LOWERING -> "Опускание"
        TrackerPhase.BOTTOM -> "Внизу"
        TrackerPhase.RISING -> "Подъём"
        TrackerPhase.LIFTING -> "Скручивание"
        TrackerPhase.HOLD_UP -> "Пик"
        TrackerPhase.RETURNING -> "Опускание"
    }

    private fun setFeedback(text: String, level: FeedbackLevel, label: String) {
        if (text != shownFeedback) { shownFeedback = text; binding.feedbackText.text = text }
        if (label != shownLabel) { shownLabel = label; binding.feedbackLabel.text = label }

        // The accent bar and label colour change only when the level changes, not on every frame.
        if (level != lastShownLevel) {
            lastShownLevel = level
            val color = when (level) {
                FeedbackLevel.INFO -> Color.parseColor("#22D3EE")
                FeedbackLevel.GOOD -> Color.parseColor("#34D399")
                FeedbackLevel.WARN -> Color.parseColor("#FBBF24")
                FeedbackLevel.ERROR -> Color.parseColor("#F87171")
            }
            binding.accentBar.setBackgroundColor(color)
            binding.feedbackLabel.setTextColor(color)
        }
    }

    private fun setPhaseText(text: String) {
        if (text != shownPhase) { shownPhase = text; binding.phaseText.text = text }
    }

    // ----------------------------------------------------------------- success

    private fun showSuccess(out: TrackerOutput) {
        // Re-entry is blocked because several outputs flagged completed can be posted before the
        // first one is handled.
        if (successShown) return
        successShown = true
        store.markCaptured(countryId)
        // The country id returned here tells the caller which country was captured.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_COUNTRY_ID, countryId))

        binding.counterCurrent.text = out.reps.toString()
        // The bar is forced to full regardless of the final rep count.
        binding.progressBar.setProgressCompat(target, true)
        binding.successFlag.text = countryFlag
        binding.successName.text = countryName
        // Uses the tracker's own target from its output, not the Intent value.
        binding.successStats.text = "${out.reps} из ${out.target} · ${mode.title} · чисто!"
        binding.successOverlay.visibility = View.VISIBLE
        binding.overlay.clear()

        playTone(ToneGenerator.TONE_PROP_ACK, 260)
        vibrate(longArrayOf(0, 60, 60, 130), -1)
    }

    // --------------------------------------------------------------- utilities

    private fun playTone(tone: Int, durationMs: Int) {
        // Does nothing when tone creation failed. Errors from the audio system are swallowed so
        // feedback never ends the workout.
        try { toneGenerator?.startTone(tone, durationMs) } catch (_: Exception) {}
    }

    /**
     * On Android 12 and later, the default vibrator comes from VibratorManager. Older versions use
     * the deprecated direct lookup. Devices without a vibrator are skipped.
     */
    @Suppress("DEPRECATION")
    private fun vibrate(pattern: LongArray, repeat: Int) {
        try {
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                getSystemService(Vibrator::class.java)
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
            }
        } catch (_: Exception) {}
    }

    /**
     * Rounds to the nearest pixel. For example, 14 dp at density 2.625 gives 36.75 + 0.5, which
     * truncates to 37.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The EXTRA keys are the contract with the launching screen. LANDMARK_COUNT matches the 33
     * pose landmark types ML Kit reports.
     */
    companion object {
        const val EXTRA_COUNTRY_ID = "country_id"
        const val EXTRA_NAME = "country_name"
        const val EXTRA_FLAG = "country_flag"
        const val EXTRA_MODE = "exercise_mode"
        const val EXTRA_TARGET = "target_reps"
        private const val LANDMARK_COUNT = 33
    }
}
