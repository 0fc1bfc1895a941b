/*
 * Collects an email and password in local state and passes them, with onLoginSuccess, to
 * authViewModel.executeLogin. While the view model's isProcessing is true, the button is disabled
 * and shows a spinner instead of its label. Whatever authStatus holds is shown in the theme's
 * error color under the button. Each change of authStatus to a non-empty value also plays the
 * "thud" clip.
 */
package com.evneno.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(
    authViewModel: AuthViewModel,
    onLoginSuccess: () -> Unit
) {
    // These use remember, not rememberSaveable, so typed text is lost on rotation. Both values go
    // to executeLogin exactly as typed, without trimming.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Reading authStatus during composition makes any change recompose this screen and restart the
    // keyed effect below.
    val authStatus = authViewModel.authStatus

    // authStatus only ever holds a failure message, so a new one means a sign-in failed.
    LaunchedEffect(authStatus) {
        // Keyed on the text itself, the same message set twice in a row does not restart the
        // effect, so no second thud plays. An empty value plays nothing.
        if (authStatus.isNotEmpty()) EvnenoAudio.get(context).play("thud")
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SoftLogoWhite)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Pathshala Attendance",
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            color = ColorSapphire
        )
        Spacer(modifier = Modifier.height(24.dp))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = { authViewModel.executeLogin(email, password, onLoginSuccess) },
            enabled = !authViewModel.isProcessing,
            colors = ButtonDefaults.buttonColors(containerColor = ColorSaffron, contentColor = JetBlackText),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
        ) {
            if (authViewModel.isProcessing) {
                // The spinner takes the label's place inside the fixed 48 dp button, so the
                // button's height does not jump.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = JetBlackText, strokeWidth = 2.dp)
            } else {
                Text("Sign In", fontWeight = FontWeight.Bold)
            }
        }
        if (authStatus.isNotEmpty()) {
            // The spacer sits inside the check, so no gap appears when there is no message.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = authStatus,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
        }
    }
}
