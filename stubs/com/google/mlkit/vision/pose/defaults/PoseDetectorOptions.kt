/*
 * Stand-in for ML Kit's pose detector options, which the registry does not serve: it keeps the
 * detector mode that the app chooses.
 */
package com.google.mlkit.vision.pose.defaults

class PoseDetectorOptions private constructor(val detectorMode: Int) {
    class Builder {
        private var detectorMode = STREAM_MODE

        fun setDetectorMode(mode: Int) = apply { detectorMode = mode }

        fun build() = PoseDetectorOptions(detectorMode)
    }

    companion object {
        const val STREAM_MODE = 1
    }
}
