/*
 * Shows a branded splash screen while the app configuration loads, then hands off to MainActivity.
 * SplashActivity sets the Compose content first with no branding, so the screen appears at once
 * with the app-name string and the bundled logo. A coroutine then fetches the config, waiting at
 * most three seconds, and writes its branding into a Compose state. That write recomposes
 * SplashScreenContent with the remote name, logo and wallpaper. After a further fixed pause the
 * activity starts MainActivity and finishes itself.
 */
package com.belbenix.launcherio2026

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.belbenix.launcherio2026.data.model.Branding
import com.belbenix.launcherio2026.data.repository.ConfigRepository
import com.belbenix.launcherio2026.ui.theme.LauncherIO2026Theme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.backgroundDark

/**
 * Stateless renderer: every value comes from its parameters. A null or blank logoUrl or
 * wallpaperUrl switches to the bundled drawable or to the plain dark background, so a caller with
 * no config can pass nulls.
 */
@Composable
fun SplashScreenContent(
    appName: String,
    logoUrl: String?,
    wallpaperUrl: String?
) {
    // One infinite transition drives both animations below, so they start together. Their periods
    // differ, so they drift out of phase.
    val infinite = rememberInfiniteTransition(label = "splash")

    // Goes 0 → 1 over 1800 ms, then back over the next 1800 ms. It tints the radial glow and
    // sweeps the loading-bar gradient.
    val shimmer = infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shimmer"
    )

    // Goes from 0.96 to 1.06 and back every 1400 ms each way. It is used only as the loading bar's
    // horizontal scale.
    val scale = infinite.animateFloat(
        initialValue = 0.96f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    Box(
        modifier = Modifier.fillMaxSize().background(backgroundDark),
        contentAlignment = Alignment.Center
    ) {
        // Wallpaper de fundo com baixa opacidade
        if (!wallpaperUrl.isNullOrBlank()) {
            // Drawn only when the URL is non-null and non-blank. Otherwise only the backgroundDark
            // fill sits under the gradient overlay.
            AsyncImage(
                model = wallpaperUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(0.22f),
                contentScale = ContentScale.Crop
            )
        }

        // Overlay com gradiente radial
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            accentBlue.copy(alpha = 0.22f + shimmer.value * 0.10f),
                            Color.Transparent
                        ),
                        radius = 900f
                    )
                )
        )

        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Card com logo posicionada em cima do carregamento
            val logoShape = RoundedCornerShape(22.dp)
            // Shadow is applied before clip so the glow isn't cut off by the rounded shape. Clip
            // comes before background so the gradient takes the 22 dp corners.
            Box(
                modifier = Modifier
                    .size(width = 520.dp, height = 260.dp)
                    .shadow(
                        elevation = 24.dp,
                        shape = logoShape,
                        ambientColor = accentBlue.copy(alpha = 0.25f),
                        spotColor = accentBlue.copy(alpha = 0.45f)
                    )
                    .clip(logoShape)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF0E1833),
                                Color(0xFF101B3C),
                                Color(0xFF0B132A)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (!logoUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = logoUrl,
                            contentDescription = appName,
                            modifier = Modifier.size(160.dp).alpha(0.98f),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.logo1),
                            contentDescription = appName,
                            modifier = Modifier.size(200.dp),
                            contentScale = ContentScale.Fit
                        )
                    }

                    Spacer(modifier = Modifier.height(10.dp))
                    // The text colour alpha and the modifier alpha multiply, so the title ends up
                    // at about 0.92 × 0.92 ≈ 0.85 opacity.
                    Text(
                        text = appName,
                        style = MaterialTheme.typography.titleLarge,
                        color = Color.White.copy(alpha = 0.92f),
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.alpha(0.92f)
                    )
                }
            }

            Spacer(modifier = Modifier.height(26.dp))

            // Barra de carregamento
            Box(
                modifier = Modifier
                    .size(width = 360.dp, height = 8.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White.copy(alpha = 0.10f)),
                contentAlignment = Alignment.TopStart
            ) {
                // The parent is clipped to a pill shape: a 999 dp corner on an 8 dp bar is clamped
                // to fully round ends. That clip also hides the overflow when the scale exceeds 1.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(0.75f)
                        .graphicsLayer {
                            // Scaling is about the layer's centre. At 0.96 the fill leaves about
                            // 7.2 dp empty on each side of the 360 dp track. At 1.06 it extends
                            // past the track and is clipped. Reading scale.value inside the
                            // graphicsLayer block limits updates to the layer rather than
                            // recomposing the bar.
                            scaleX = scale.value
                            // Only the width pulses; the 8 dp height stays fixed.
                            scaleY = 1f
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    accentBlue.copy(alpha = 0.95f),
                                    Color.White.copy(alpha = 0.85f),
                                    accentBlue.copy(alpha = 0.95f),
                                    Color.Transparent
                                ),
                                startX = shimmer.value * 1200f - 600f,
                                endX = shimmer.value * 1200f + 600f
                            )
                        )
                )
            }

            Spacer(modifier = Modifier.height(14.dp))
            // This label is a fixed string and does not reflect actual progress. The bar above
            // animates forever regardless of load state.
            Text(
                text = "Carregando…",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.55f)
            )
        }
    }
}

/**
 * The app's launcher entry: shows the splash with the panel's branding when the config arrives
 * in time (else the bundled logo), then opens MainActivity.
 */
class SplashActivity : ComponentActivity() {

    /**
     * Content is set before any network work, so the splash is visible on the first frame rather
     * than after the fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val branding = mutableStateOf<Branding?>(null)
        setContent {
            LauncherIO2026Theme {
                val current = branding.value
                SplashScreenContent(
                    appName = current?.appName ?: getString(R.string.app_name),
                    logoUrl = current?.logoUrl,
                    wallpaperUrl = current?.wallpaperUrl
                )
            }
        }
        // lifecycleScope cancels this coroutine if the activity is destroyed, so MainActivity is
        // not launched from a finished splash.
        lifecycleScope.launch {
            // Null results come from two paths: withTimeoutOrNull after 3 s, or getOrNull when the
            // fetch fails. Either way the splash keeps its fallback name and logo.
            branding.value = withTimeoutOrNull(CONFIG_TIMEOUT_MS) {
                ConfigRepository(applicationContext).fetchConfig().getOrNull()?.branding
            }
            // The pause runs after the fetch rather than alongside it. Total splash time is
            // therefore fetch time plus 1.2 s: about 1.2 s for an instant response, up to about
            // 4.2 s on timeout. This pause also gives the newly composed branding time to be seen.
            delay(SPLASH_MIN_MS)
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish()
        }
    }

    companion object {
        private const val CONFIG_TIMEOUT_MS = 3_000L
        private const val SPLASH_MIN_MS = 1_200L
    }
}
