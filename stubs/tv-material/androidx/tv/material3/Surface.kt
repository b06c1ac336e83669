// Stand-in for androidx.tv:tv-material's clickable and selectable Surface, Button and their
// defaults: a focusable material3 Surface whose colour and scale follow focus, press and
// selection as the tv Surface's do.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Each holder keeps one shape or one focused scale, without the pressed and disabled variants the
 * tv classes carry.
 */
class ClickableSurfaceShape(val shape: Shape)
class ClickableSurfaceScale(val focusedScale: Float)
class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val pressedContainerColor: Color,
)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ClickableSurfaceShape(shape)
    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceScale(focusedScale)
    fun colors(
        containerColor: Color = Color(0xFF2B2930),
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color(0xFFE6E1E5),
        pressedContainerColor: Color = focusedContainerColor,
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, pressedContainerColor)
}

class SelectableSurfaceColors(
    val base: ClickableSurfaceColors,
    val selectedContainerColor: Color,
)

object SelectableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ClickableSurfaceShape(shape)
    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceScale(focusedScale)
    fun colors(
        containerColor: Color = Color(0xFF2B2930),
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color(0xFFE6E1E5),
        pressedContainerColor: Color = focusedContainerColor,
        selectedContainerColor: Color = Color(0xFF4A4458),
    ) = SelectableSurfaceColors(
        ClickableSurfaceDefaults.colors(containerColor, contentColor, focusedContainerColor, pressedContainerColor),
        selectedContainerColor,
    )
}

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit
) = TvSurface(onClick, modifier, enabled, false, shape, colors, colors.containerColor, scale, content)

@Composable
fun Surface(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = SelectableSurfaceDefaults.shape(),
    colors: SelectableSurfaceColors = SelectableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = SelectableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit
) = TvSurface(
    onClick, modifier, enabled, selected, shape, colors.base,
    if (selected) colors.selectedContainerColor else colors.base.containerColor, scale, content
)

/**
 * No border or glow is drawn here, unlike the tv Surface.
 */
@Composable
private fun TvSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    selected: Boolean,
    shape: ClickableSurfaceShape,
    colors: ClickableSurfaceColors,
    restingColor: Color,
    scale: ClickableSurfaceScale,
    content: @Composable BoxScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Only focus scales the surface, and it jumps straight to the focused scale, since the tv
    // Surface's separate pressed scale is missing.
    val factor = if (focused) scale.focusedScale else 1f
    androidx.compose.material3.Surface(
        onClick = onClick,
        modifier = modifier.graphicsLayer { scaleX = factor; scaleY = factor },
        enabled = enabled,
        shape = shape.shape,
        color = when {
            // Pressed beats focused, and both beat the resting colour, so a selected surface shows
            // its selected colour only while neither focused nor pressed; the content colour stays
            // the same in every state, unlike the tv Surface's per-state content colours.
            pressed -> colors.pressedContainerColor
            focused -> colors.focusedContainerColor
            else -> restingColor
        },
        contentColor = colors.contentColor,
        interactionSource = interactionSource,
    ) {
        Box(propagateMinConstraints = true, content = content)
    }
}

class ButtonColors(val containerColor: Color, val contentColor: Color)

object ButtonDefaults {
    fun colors(
        containerColor: Color = Color(0xFFE6E1E5),
        contentColor: Color = Color(0xFF1C1B1F),
    ) = ButtonColors(containerColor, contentColor)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit
) = androidx.compose.material3.Button(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
        containerColor = colors.containerColor,
        contentColor = colors.contentColor,
    ),
    contentPadding = contentPadding,
    content = content,
)
