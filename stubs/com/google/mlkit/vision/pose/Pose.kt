/*
 * Stand-in for ML Kit pose detection, whose model the registry does not serve. The detector
 * answers every image with a pose that holds no landmarks, as ML Kit does when it sees no person;
 * the app's trackers then ask the user to step into the frame.
 */
package com.google.mlkit.vision.pose

import android.graphics.PointF
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions

/** One landmark: its position in the upright image and how likely it lies inside the frame. */
class PoseLandmark(val position: PointF, val inFrameLikelihood: Float)

/** Landmarks indexed by their type, 0 to 32. */
class Pose(private val landmarks: List<PoseLandmark?>) {
    fun getPoseLandmark(type: Int): PoseLandmark? = landmarks.getOrNull(type)
}

class PoseDetector internal constructor(val options: PoseDetectorOptions) {
    fun process(image: InputImage): Task<Pose> = Tasks.forResult(Pose(emptyList()))

    fun close() {}
}

object PoseDetection {
    @JvmStatic
    fun getClient(options: PoseDetectorOptions) = PoseDetector(options)
}
