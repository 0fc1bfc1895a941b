/*
 * Checks FaceVectorValidator's face matching: similarity against a default or custom threshold,
 * degenerate inputs that must never match, and parsing of stored vectors from text.
 */
package com.evneno.attendanceapp.biometrics

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FaceVectorValidatorTest {
    private val validator = FaceVectorValidator()

    @Test
    fun verificationFollowsTheThreshold() {
        // (3,4) and (6,8) point the same way, so the dot product of 50 over norms of 5 and 10
        // gives a similarity of 1, and they match.
        assertTrue(validator.isFaceVerified(floatArrayOf(3f, 4f), floatArrayOf(6f, 8f)))
        // cos 45° is about 0.707: below the default 0.8, above a custom 0.7.
        assertFalse(validator.isFaceVerified(floatArrayOf(1f, 0f), floatArrayOf(1f, 1f)))
        assertTrue(validator.isFaceVerified(floatArrayOf(1f, 0f), floatArrayOf(1f, 1f), customThreshold = 0.7f))
    }

    @Test
    fun emptySizeMismatchAndZeroVectorsNeverMatch() {
        assertFalse(validator.isFaceVerified(floatArrayOf(), floatArrayOf()))
        assertFalse(validator.isFaceVerified(floatArrayOf(1f, 2f), floatArrayOf(1f, 2f, 3f)))
        // A zero vector has no direction, so even identical all-zero inputs must not verify.
        assertFalse(validator.isFaceVerified(floatArrayOf(0f, 0f), floatArrayOf(0f, 0f)))
        assertEquals(0f, validator.calculateSimilarity(floatArrayOf(1f), floatArrayOf(1f, 1f)))
    }

    @Test
    fun parseStoredVectorReadsListsAndLabelledValues() {
        assertArrayEquals(floatArrayOf(0.5f, -1.25f, 2f), validator.parseStoredVector("[0.5, -1.25,2]"), 0f)
        // Labels before a colon are skipped, and a value that does not parse becomes 0 in its
        // place instead of the entry being dropped.
        assertArrayEquals(floatArrayOf(0.5f, 0f), validator.parseStoredVector("x:0.5, y:oops"), 0f)
        assertEquals(0, validator.parseStoredVector(null).size)
        assertEquals(0, validator.parseStoredVector("  ").size)
    }
}
