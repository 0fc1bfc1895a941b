/*
 * Checks that GeofenceValidator accepts points within the radius, including the exact edge, and
 * rejects any point with a zero latitude or longitude.
 */
package com.evneno.attendanceapp.location

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeofenceValidatorTest {
    @Test
    fun radiusBoundsTheFenceAndItsEdgeCountsInside() {
        val validator = GeofenceValidator(14.5541, 77.1032, 200.0)
        assertTrue(validator.isInsideBoundary(14.5550, 77.1032)) // about 100 m north
        assertFalse(validator.isInsideBoundary(14.5570, 77.1032)) // about 320 m north
        // With a radius of 0 the centre itself is at distance 0, and that must still count as
        // inside.
        assertTrue(GeofenceValidator(14.5541, 77.1032, 0.0).isInsideBoundary(14.5541, 77.1032))
    }

    @Test
    fun zeroCoordinateIsRejectedEvenAtTheCentre() {
        assertFalse(GeofenceValidator(0.0, 10.0, 1000.0).isInsideBoundary(0.0, 10.0))
        assertFalse(GeofenceValidator(10.0, 0.0, 1000.0).isInsideBoundary(10.0, 0.0))
    }
}
