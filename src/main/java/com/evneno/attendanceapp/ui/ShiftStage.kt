/*
 * Names the four stages a shift can be in; no transitions are defined here.
 */
package com.evneno.attendanceapp.ui

enum class ShiftStage { NOT_STARTED, ACTIVE_DUTY, ON_BREAK, PENDING_END }
