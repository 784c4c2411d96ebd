/*
 * Draws a pose skeleton over a camera preview. setPose stores the frame, mirror flag and feedback
 * level together and requests a redraw; clear drops only the frame, so the next draw shows
 * nothing. onDraw maps landmark positions from the frame's pixel size into view space using a
 * center-crop scale. It picks one colour from the level for all paints, then draws the bones from
 * fixed index pairs and the joints on top. The paints are created once and recoloured on every
 * draw.
 */
package com.fast.fitconquest.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fast.fitconquest.game.FeedbackLevel
import com.fast.fitconquest.game.PoseFrame

/**
 * Отрисовывает скелет пользователя поверх предпросмотра камеры.
 *
 * Масштабирование как при FILL_CENTER (центр-кроп). При mirror
 * координаты зеркалятся по горизонтали.
 *
 * Суставы — цветной круг со светлой сердцевиной;
 * кости — двойной штрих (свечение + корпус).
 */
class PoseOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Null means nothing is drawn; set by setPose and reset by clear.
     */
    private var frame: PoseFrame? = null
    private var mirrored: Boolean = false
    private var level: FeedbackLevel = FeedbackLevel.INFO

    /**
     * dp-to-pixel factor; all stroke widths and circle radii are multiplied by it.
     */
    private val density = resources.displayMetrics.density

    // Кости: под слоем — широкое мягкое свечение, сверху — сам цвет по уровню
    private val boneGlowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // Wider than the bone stroke so the glow shows around it; its translucent colour is set in
        // onDraw.
        strokeWidth = 13f * density
    }
    private val bonePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 4.2f * density
    }

    // Суставы: цветной корпус + светлая сердцевина
    private val jointOuterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val jointInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    // Пары суставов для отрисовки «костей»
    private val connections = arrayOf(
        intArrayOf(11, 12),
        intArrayOf(11, 13),
        intArrayOf(13, 15),
        intArrayOf(12, 14),
        intArrayOf(14, 16),
        intArrayOf(11, 23),
        intArrayOf(12, 24),
        intArrayOf(23, 24),
        intArrayOf(23, 25),
        intArrayOf(25, 27),
        intArrayOf(24, 26),
        intArrayOf(26, 28),
        intArrayOf(11, 7),
        intArrayOf(12, 8),
    )

    /**
     * invalidate only schedules onDraw, so several calls between frames draw just the last values.
     */
    fun setPose(pose: PoseFrame?, mirror: Boolean, feedbackLevel: FeedbackLevel) {
        frame = pose
        mirrored = mirror
        level = feedbackLevel
        invalidate()
    }

    /**
     * mirrored and level are kept, so a later setPose replaces all three anyway.
     */
    fun clear() {
        frame = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pose = frame ?: return
        val vw = width.toFloat()
        val vh = height.toFloat()
        // Skips drawing before layout (zero view size) and for frames with no size, which would
        // otherwise divide by zero in the scale.
        if (vw <= 0f || vh <= 0f || pose.width <= 0 || pose.height <= 0) return

        // FILL_CENTER: масштаб = max(view/frame), с центрированием
        val scale = maxOf(vw / pose.width, vh / pose.height)
        val offsetX = (vw - pose.width * scale) * 0.5f
        val offsetY = (vh - pose.height * scale) * 0.5f

        val neon = when (level) {
            FeedbackLevel.GOOD -> Color.parseColor("#34D399")
            FeedbackLevel.WARN -> Color.parseColor("#FBBF24")
            FeedbackLevel.ERROR -> Color.parseColor("#F87171")
            FeedbackLevel.INFO -> Color.parseColor("#93C5FD")
        }
        // The glow keeps the same RGB at alpha 70 of 255.
        boneGlowPaint.color = Color.argb(70, Color.red(neon), Color.green(neon), Color.blue(neon))
        bonePaint.color = neon
        jointOuterPaint.color = neon

        // Проекция точек в координаты View
        val proj = arrayOfNulls<FloatArray>(pose.landmarks.size)
        for (i in pose.landmarks.indices) {
            val lm = pose.landmarks[i]
            // Landmarks with visibility below 0.3 leave their slot null, so every bone and joint
            // touching them is skipped.
            if (lm.visibility < 0.3f) continue
            // With scale 3, offsetX -180 and a 1080 px wide view, x = 100 maps to 100 * 3 - 180 =
            // 120, and mirroring turns it into 1080 - 120 = 960.
            var px = lm.x * scale + offsetX
            if (mirrored) px = vw - px
            val py = lm.y * scale + offsetY
            proj[i] = floatArrayOf(px, py)
        }

        // Кости: сначала широкое свечение, поверх — цветной штрих
        for (c in connections) {
            // getOrNull also covers indices past the landmark count, so a shorter list draws only
            // the pairs in range.
            val a = proj.getOrNull(c[0]) ?: continue
            val b = proj.getOrNull(c[1]) ?: continue
            canvas.drawLine(a[0], a[1], b[0], b[1], boneGlowPaint)
            canvas.drawLine(a[0], a[1], b[0], b[1], bonePaint)
        }

        // Суставы: цветной корпус, поверх — светлая сердцевина
        for (c in connections) {
            for (idx in c) {
                val p = proj.getOrNull(idx) ?: continue
                canvas.drawCircle(p[0], p[1], 5.2f * density, jointOuterPaint)
                canvas.drawCircle(p[0], p[1], 2.1f * density, jointInnerPaint)
            }
        }
    }
}
