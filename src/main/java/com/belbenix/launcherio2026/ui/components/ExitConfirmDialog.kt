/*
 * Shows a full-screen exit confirmation for TV remote navigation: a dark scrim behind a card with
 * a title, a message and a cancel and a confirm button. ExitConfirmDialog creates a
 * FocusRequester, hands it to the cancel button and requests focus shortly after first
 * composition, so the dialog opens on the non-destructive choice. Back presses are caught at the
 * outer Box and go to onDismiss, the same callback the cancel button calls. Each DialogFocusButton
 * keeps its own focus flag and derives its scale, shadow, border, background and font weight from
 * it.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground
import kotlinx.coroutines.delay

@Composable
fun ExitConfirmDialog(
    appName: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val strings = LocalAppStrings.current
    val cancelFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once while the dialog stays in composition. The short wait gives
    // the cancel button time to attach its focusRequester modifier. requestFocus throws
    // IllegalStateException when the requester is not attached to a node, and that case is
    // ignored, leaving focus where it was.
    LaunchedEffect(Unit) {
        delay(80)
        try {
            cancelFocusRequester.requestFocus()
        } catch (e: IllegalStateException) {
        }
    }

    // BACK se intercepta en la fase de preview para cerrar el diálogo antes que cualquier hijo
    val onPreviewKey = remember(onDismiss) {
        { e: KeyEvent ->
            if (e.type == KeyEventType.KeyDown && e.key == Key.Back) {
                // Only KeyDown is matched, so one Back press dismisses once. Returning true
                // consumes the event, so no descendant sees it.
                onDismiss()
                true
            } else {
                // Every other key returns false and passes on, so D-pad moves still reach the
                // buttons.
                false
            }
        }
    }

    // Preview key events reach this Box because the focused buttons are its descendants.
    // fillMaxSize stretches the scrim over the whole screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onPreviewKey)
            .background(Color.Black.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(28.dp)
                // Esta columna no forma parte del árbol de foco; el foco lo reciben los botones
                .focusProperties { canFocus = false },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Text(
                strings.exitTitle,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                strings.exitMessage,
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1f, so they split the row width evenly. Only this
                // button gets the shared requester, which makes it the one focused on open.
                DialogFocusButton(
                    label = strings.exitCancel,
                    onClick = onDismiss,
                    containerColor = Color(0xFF2A3548),
                    focusedContainerColor = accentBlue,
                    modifier = Modifier.weight(1f),
                    focusRingColor = accentBlue,
                    focusRequester = cancelFocusRequester
                )
                DialogFocusButton(
                    label = strings.exitConfirm,
                    onClick = onConfirm,
                    containerColor = Color(0xFF8B1A1A),
                    focusedContainerColor = Color(0xFFE53935),
                    modifier = Modifier.weight(1f),
                    focusRingColor = Color(0xFFFF5252)
                )
            }
        }
    }
}

/**
 * When the caller passes no focusRequester, the default creates and remembers one for this call,
 * so programmatic focus is optional.
 */
@Composable
fun DialogFocusButton(
    label: String,
    onClick: () -> Unit,
    containerColor: Color,
    focusedContainerColor: Color,
    modifier: Modifier = Modifier,
    focusRingColor: Color = accentBlue,
    focusRequester: FocusRequester = remember { FocusRequester() }
) {
    // Set only from onFocusChanged, and every focused style below reads it.
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // The same source is given to focusable and clickable, so both report interactions through one
    // stream.
    val interactionSource = remember { MutableInteractionSource() }

    // Escala al hacer foco
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.12f else 1f,
        animationSpec = spring(
            dampingRatio = 0.72f,
            stiffness = 3500f
        ),
        label = "dialogBtnScale"
    )

    Box(
        modifier = modifier.padding(6.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .graphicsLayer {
                    // Scaling in the graphics layer changes only drawing, not layout, so
                    // neighbouring content does not shift when focus moves.
                    scaleX = scale
                    scaleY = scale
                }
                .shadow(
                    elevation = if (isFocused) 18.dp else 0.dp,
                    shape = shape,
                    ambientColor = focusRingColor.copy(alpha = 0.55f),
                    spotColor = focusRingColor.copy(alpha = 0.95f)
                )
                .then(
                    if (isFocused) {
                        // A thick white border marks focus. When unfocused, a thin muted border
                        // keeps the button's outline visible.
                        Modifier.border(4.dp, Color.White, shape)
                    } else {
                        Modifier.border(1.dp, Color(0xFF4A5878), shape)
                    }
                )
                .clip(shape)
                .background(if (isFocused) focusedContainerColor else containerColor)
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.hasFocus }
                .focusable(interactionSource = interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // The weight switches between SemiBold and Bold so the focused label stands out
            // without changing its colour.
            Text(
                text = label,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = if (isFocused) FontWeight.Bold else FontWeight.SemiBold
                )
            )
        }
    }
}
