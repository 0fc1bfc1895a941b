package com.evneno.attendanceapp.biometrics

import kotlin.math.sqrt

class FaceVectorValidator {

    companion object {
        private const val DEFAULT_MATCH_THRESHOLD = 0.8f
    }

    /**
     * Verifies if the captured live embedding vector matches the stored reference
     * by comparing their cosine similarity against a threshold.
     */
    fun isFaceVerified(
        liveVector: FloatArray,
        storedVector: FloatArray,
        customThreshold: Float = DEFAULT_MATCH_THRESHOLD
    ): Boolean {
        if (liveVector.isEmpty() || liveVector.size != storedVector.size) {
            return false
        }

        val similarity = calculateSimilarity(liveVector, storedVector)
        return similarity >= customThreshold
    }

    /**
     * Computes the cosine similarity of two vectors.
     * Yields 1.0 for identical non-zero vectors and 0.0 for mismatched sizes or zero vectors.
     */
    fun calculateSimilarity(vectorA: FloatArray, vectorB: FloatArray): Float {
        if (vectorA.size != vectorB.size) return 0.0f

        var dotProduct = 0.0f
        var normA = 0.0f
        var normB = 0.0f

        for (i in vectorA.indices) {
            dotProduct += vectorA[i] * vectorB[i]
            normA += vectorA[i] * vectorA[i]
            normB += vectorB[i] * vectorB[i]
        }

        if (normA == 0.0f || normB == 0.0f) return 0.0f

        return dotProduct / (sqrt(normA) * sqrt(normB))
    }

    /**
     * Parses a stored vector string into a FloatArray.
     */
    fun parseStoredVector(storedString: String?): FloatArray {
        if (storedString.isNullOrBlank()) return floatArrayOf()
        
        // Handle comma separated strings or JSON Array representations
        return try {
            val cleaned = storedString.replace("[", "").replace("]", "").trim()
            cleaned.split(",").map { it.trim() }.filter { it.isNotEmpty() }.map {
                // Remove potential textual identifiers
                if (it.contains(":")) it.substringAfter(":").toFloatOrNull() ?: 0f
                else it.toFloatOrNull() ?: 0f
            }.toFloatArray()
        } catch (e: Exception) {
            floatArrayOf()
        }
    }
}
