// Stand-in for ML Kit's Latin-script recognizer options (com.google.mlkit:text-recognition), part
// of the text-recognition replacement in ../TextRecognition.kt: only the member the app calls.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
