/*
 * Stand-in for ML Kit's InputImage, which the registry does not serve: it only carries a camera
 * frame and its rotation to the stand-in pose detector.
 */
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val mediaImage: Image, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image, rotationDegrees)
    }
}
