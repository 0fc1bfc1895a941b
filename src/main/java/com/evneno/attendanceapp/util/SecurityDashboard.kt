/*
 * Lists uiState.orgMembers as cards and offers a form that provisions a new organization invite.
 * Each card's Reset Device button passes the member's uid to resetDeviceBinding. The form button
 * sends the three trimmed fields to createNewOrg. Both buttons are disabled while
 * uiState.isSyncing is true, so a second request cannot start while one is running. The outcome of
 * either action comes back through uiState.attendanceStatus, which is shown at the bottom.
 */
package com.evneno.attendanceapp.util

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evneno.attendanceapp.ui.AttendanceViewModel
import com.evneno.feature.auth.ui.ColorSaffron
import com.evneno.feature.auth.ui.ColorSapphire
import com.evneno.feature.auth.ui.JetBlackText
import com.evneno.feature.auth.ui.MutedSlate

/**
 * The console behind "Security Lockdown Console": the organization's members with their bound
 * devices, and the form that provisions an organization invite for a new admin.
 */
@Composable
fun SecurityDashboard(viewModel: AttendanceViewModel) {
    val uiState = viewModel.uiState
    // These use remember, not rememberSaveable, so typed values are lost on rotation or when the
    // console leaves composition. They are not cleared after a provision either.
    var adminEmail by remember { mutableStateOf("") }
    var orgId by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }

    // The dashboard scrolls nothing while this view is open, so the view scrolls itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "Organization Members",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = JetBlackText
        )
        // On an empty list only this placeholder shows, because the forEach below draws nothing.
        if (uiState.orgMembers.isEmpty()) {
            Text("No members found for this organization.", style = MaterialTheme.typography.bodySmall, color = MutedSlate)
        }
        // Cards follow the order of orgMembers as the view model holds it; nothing is sorted here.
        uiState.orgMembers.forEach { member ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, ColorSapphire.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
                    .background(ColorSapphire.copy(alpha = 0.05f))
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all leftover width, so the button keeps its
                // natural size at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = member.name ?: "Unnamed member",
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                        color = JetBlackText
                    )
                    Text(
                        text = "${member.email ?: "-"} · ${member.role ?: "Member"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MutedSlate
                    )
                    Text(
                        text = "Device: ${member.deviceId?.takeIf { it.isNotBlank() } ?: "Not bound"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = ColorSapphire
                    )
                }
                OutlinedButton(
                    onClick = { member.uid?.let { viewModel.resetDeviceBinding(it) } },
                    enabled = !uiState.isSyncing,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = ColorSapphire)
                ) {
                    Text("Reset Device")
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Provision Organization Invite",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = JetBlackText
        )
        OutlinedTextField(
            value = adminEmail,
            onValueChange = { adminEmail = it },
            label = { Text("Admin Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = orgId,
            onValueChange = { orgId = it },
            label = { Text("Organization ID") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Unlike the other two fields, Address is not singleLine, so it can grow to several lines.
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            label = { Text("Address") },
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = { viewModel.createNewOrg(adminEmail.trim(), orgId.trim(), address.trim()) },
            enabled = !uiState.isSyncing,
            colors = ButtonDefaults.buttonColors(containerColor = ColorSaffron, contentColor = JetBlackText),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Provision Invite", fontWeight = FontWeight.Bold)
        }

        // The dashboard hides its status line while this view is open, so the status shows here.
        if (uiState.attendanceStatus.isNotEmpty()) {
            Text(
                text = uiState.attendanceStatus,
                style = MaterialTheme.typography.bodyMedium,
                color = MutedSlate
            )
        }
    }
}
