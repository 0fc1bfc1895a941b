/*
 * Declares organization lookup and creation as suspend calls that return Result instead of
 * throwing.
 */
package com.evneno.attendanceapp.data

interface OrganizationRepository {
    suspend fun fetchOrganizationDetails(orgId: String): Result<Organization?>
    suspend fun createNewOrg(adminEmail: String, orgId: String, address: String): Result<Unit>
}
