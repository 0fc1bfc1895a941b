/*
 * Declares suspend user lookups and a device-binding reset, each reporting errors through Result.
 */
package com.evneno.attendanceapp.data

interface UserRepository {
    suspend fun fetchUserPermissions(): Result<User?>
    suspend fun fetchOrgMembers(orgId: String, role: String): Result<List<User>>
    suspend fun resetDeviceBinding(userId: String): Result<Unit>
}
