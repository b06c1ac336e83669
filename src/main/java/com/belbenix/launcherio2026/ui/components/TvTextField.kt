/*
 * Draws a single-line text field styled for TV, where the caller owns the text through value and
 * onValueChange and local focus state drives the border. When the field gains focus it shows the
 * software keyboard. When requestInitialFocus is true it asks for focus after a short delay.
 * Password mode masks the shown characters but passes the real text back unchanged.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import com.belbenix.launcherio2026.ui.theme.accentBlue
import kotlinx.coroutines.delay

/**
 * If no focusRequester is passed, a remembered one is used, so only this field can request its own
 * focus.
 */
@Composable
fun TvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    focusRequester: FocusRequester = remember { FocusRequester() },
    requestInitialFocus: Boolean = false
){
    // Used only for drawing; it starts false, so the first frame shows the thin grey border.
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val interactionSource = remember { MutableInteractionSource() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on the flag, so the effect reruns when it changes; a change to false does nothing.
    LaunchedEffect(requestInitialFocus) {
        if (requestInitialFocus) {
            // Waits 120 ms before asking for focus; if the request still throws
            // IllegalStateException, the catch below swallows it and the field stays unfocused.
            delay(120)
            try {
                focusRequester.requestFocus()
            } catch (_: IllegalStateException) {
            }
        }
    }
    // Padding comes last in the chain, so the text is inset inside the drawn border and
    // background.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                isFocused = it.isFocused
                // The keyboard controller may be null, in which case focus changes only the
                // border.
                if (it.isFocused) keyboard?.show()
            }
            .border(if (isFocused) 3.dp else 1.dp, if (isFocused) accentBlue else Color(0xFF3A4F78), shape)
            .background(Color(0xFF0D1528), shape)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White),
        cursorBrush = SolidColor(accentBlue),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        interactionSource = interactionSource
    )
}
