package com.renvavo.staff.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.stub.GoogleSignInStub
import com.renvavo.staff.ui.RenvavoLogoAnimation
import com.renvavo.staff.ui.keepVisibleWhileTyping
import com.renvavo.staff.ui.theme.DX
import kotlinx.coroutines.launch

/** Sign-in with identifier + password or a Google account. On success the stored session makes
 *  MainActivity switch to MainScaffold, so nothing else happens here. */
@Composable
fun LoginScreen() {
    val context = LocalContext.current
    val repo = (context.applicationContext as StaffApp).container.repository
    val scope = rememberCoroutineScope()
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    fun run(call: suspend () -> ApiResult<*>?) {
        busy = true; message = null
        scope.launch {
            // A null result means the Google account picker was cancelled: no message.
            message = when (val r = call()) {
                is ApiResult.Failed -> r.message
                ApiResult.Offline -> DeviceInfo.offlineMessage(context)
                else -> null
            }
            busy = false
        }
    }

    fun signIn() {
        when {
            identifier.isBlank() -> message = "Enter your email or employee ID."
            password.isEmpty() -> message = "Enter your password."
            !busy -> run { repo.login(identifier, password) }
        }
    }

    Column(
        Modifier.fillMaxSize().background(DX.bg).imePadding().verticalScroll(rememberScrollState()),
    ) {
        // Navy header with the brand mark.
        Column(
            Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(DX.navy, DX.navy2)))
                .windowInsetsPadding(WindowInsets.statusBars).padding(vertical = 36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(20.dp)).background(Color.Black),
                contentAlignment = Alignment.Center,
            ) { RenvavoLogoAnimation(size = 52.dp) }
            Spacer(Modifier.height(16.dp))
            Text("Welcome back", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("Sign in to your staff account", color = Color(0xFFCBD5E1), fontSize = 14.sp)
        }

        Surface(
            Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(20.dp),
            color = Color.White, shadowElevation = 1.dp,
        ) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = identifier, onValueChange = { identifier = it; message = null },
                    label = { Text("Email or employee ID") }, singleLine = true, enabled = !busy,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                    modifier = Modifier.fillMaxWidth().keepVisibleWhileTyping(),
                )
                OutlinedTextField(
                    value = password, onValueChange = { password = it; message = null },
                    label = { Text("Password") }, singleLine = true, enabled = !busy,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { signIn() }),
                    modifier = Modifier.fillMaxWidth().keepVisibleWhileTyping(),
                )
                message?.let { Text(it, color = DX.red, fontSize = 13.sp) }
                Button(
                    onClick = { signIn() }, enabled = !busy, modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = DX.indigo),
                ) { Text(if (busy) "Signing in…" else "Sign in", fontWeight = FontWeight.SemiBold) }
                Text("or", color = DX.muted, fontSize = 13.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
                OutlinedButton(
                    onClick = { run { GoogleSignInStub.requestIdToken(context)?.let { repo.loginGoogle(it) } } },
                    enabled = !busy, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(12.dp),
                ) { Text("Sign in with Google", color = DX.ink, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}
