/*
 * Draws the live TV screen as three columns under a heading: the category list, the channels of
 * the selected category and a fixed-width preview panel. It holds no state of its own. Everything
 * arrives as parameters, and the only way out is the two callbacks for a category pick and a
 * channel click. The preview panel picks its hint from the paused flag and whether preview URLs
 * exist. It passes each EPG listing through decodeEpgText for its text and epgTime for its start
 * time.
 */
package com.belbenix.launcherio2026.ui.components

import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.EpgListing
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Live TV: categories, the channels of the chosen category and a preview panel of the chosen
 * channel with its short EPG. The first click on a channel previews it; the caller decides when a
 * click opens it fullscreen.
 */
@Composable
fun LiveTvScreen(
    categories: List<Category>,
    selectedCategoryId: String?,
    streams: List<LiveStream>,
    previewChannel: LiveStream?,
    previewUrls: List<String>,
    previewPaused: Boolean,
    epgItems: List<EpgListing>,
    epgLoading: Boolean,
    isLoading: Boolean,
    error: String?,
    onSelectCategory: (String) -> Unit,
    onPlayChannel: (LiveStream) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Strings come from a composition local, so every label here follows the language the
    // surrounding app provides.
    val strings = LocalAppStrings.current
    Column(modifier.fillMaxSize()) {
        Text(
            strings.navLive,
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        // Column is an inline composable, so this return leaves LiveTvScreen itself. With a
        // non-blank error nothing below the heading is composed, not even the category list, so no
        // category can be picked while the error shows.
        if (!error.isNullOrBlank()) {
            Text(error, color = Color(0xFFEF5350))
            return
        }
        // weight(1f) gives the row all the height left under the heading, and each of its three
        // children fills that height.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The category list sits outside the loading and empty checks, so it stays usable
            // while channels load or when a category has none.
            LazyColumn(
                modifier = Modifier.width(160.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Lazy list keys must be unique, so two categories with the same categoryId in one
                // list are not allowed.
                items(categories, key = { it.categoryId }) {
                    CategoryItem(it, selectedCategoryId, onSelectCategory)
                }
            }

            // The channel column takes the width left after the 160 dp categories, the 240 dp
            // preview and two 20 dp gaps; in a 960 dp row that is 960 - 160 - 240 - 40 = 520 dp.
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // Loading is checked before emptiness, so an empty list during a load shows the
                // loading text rather than the empty text.
                when {
                    isLoading -> Text(strings.contentLoading, color = Color.White, modifier = Modifier.align(Alignment.Center))
                    streams.isEmpty() -> Text(strings.contentEmpty, color = Color.Gray, modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The key joins id and name, so entries that share a streamId but differ
                        // in name stay distinct; two entries equal in both would still collide. A
                        // row is highlighted when its stream equals previewChannel.
                        items(streams, key = { "live-${it.streamId}-${it.name}" }) { stream ->
                            LiveChannelRow(stream, stream == previewChannel) { onPlayChannel(stream) }
                        }
                    }
                }
            }

            // The panel is always composed; with no channel it shows only a prompt.
            LivePreviewPanel(previewChannel, previewUrls, previewPaused, epgItems, epgLoading)
        }
    }
}

/**
 * One clickable channel row. The previewed row keeps a 0.35 alpha accent fill while unfocused, and
 * focus gives any row the stronger 0.45 alpha accent.
 */
@Composable
private fun LiveChannelRow(stream: LiveStream, isPreviewed: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isPreviewed) accentBlue.copy(alpha = 0.35f) else cardBackground,
            focusedContainerColor = accentBlue.copy(alpha = 0.45f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon sits in a fixed 48 by 32 dp box, and Fit keeps its aspect ratio inside it;
            // it has no content description because the name follows as text.
            AsyncImage(
                model = stream.streamIcon,
                contentDescription = null,
                modifier = Modifier.size(48.dp, 32.dp),
                contentScale = ContentScale.Fit,
            )
            // A null name shows as empty text; long names are cut to one line with an ellipsis.
            Text(
                stream.name.orEmpty(),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Fixed 240 dp column with the chosen channel and its EPG; it shows the channel icon, not video.
 */
@Composable
private fun LivePreviewPanel(
    channel: LiveStream?,
    urls: List<String>,
    paused: Boolean,
    epgItems: List<EpgListing>,
    epgLoading: Boolean,
) {
    val strings = LocalAppStrings.current
    Column(
        modifier = Modifier
            .width(240.dp)
            .fillMaxHeight()
            .background(cardBackground, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Without a channel there is only the prompt: no icon, hint or EPG section.
        if (channel == null) {
            Text(strings.liveSelectChannel, color = Color.Gray)
        } else {
            // A 170 dp black frame centres the 120 dp icon.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .background(Color.Black, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                AsyncImage(
                    model = channel.streamIcon,
                    contentDescription = channel.name,
                    modifier = Modifier.size(120.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            Text(channel.name.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // While the channel plays fullscreen the preview says so; with URLs built, a second
            // press opens it fullscreen.
            if (paused) {
                Text(strings.livePlayingFullscreen, color = accentBlue, style = MaterialTheme.typography.bodySmall)
            } else if (urls.isNotEmpty()) {
                // When not paused and no URL is built, neither hint line appears.
                Text(strings.livePressAgain, color = accentBlue, style = MaterialTheme.typography.bodySmall)
            }
            Text(strings.epgTitle, color = Color.LightGray, style = MaterialTheme.typography.labelLarge)
            // epgLoading is checked first, so the listings of the previous channel are hidden
            // while new ones load.
            when {
                epgLoading -> Text(strings.epgLoading, color = Color.Gray)
                epgItems.isEmpty() -> Text(strings.epgEmpty, color = Color.Gray)
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Listings have no key, so rows are identified by position.
                    items(epgItems) { listing ->
                        Column {
                            // Time and title are joined with two spaces, for example "21:05" then
                            // two spaces and the decoded title; the line is cut to one row.
                            Text(
                                "${epgTime(listing)}  ${decodeEpgText(listing.title)}",
                                color = Color.White,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The description is decoded on its own; a blank result leaves out the
                            // second line entirely.
                            val description = decodeEpgText(listing.description)
                            if (description.isNotBlank()) {
                                Text(description, color = Color.Gray, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Xtream sends EPG titles and descriptions in Base64. Text that is not Base64 of valid UTF-8 is
 * shown as sent.
 */
internal fun decodeEpgText(text: String?): String {
    // A null text becomes empty, and surrounding whitespace is dropped before any check, so the
    // fallback that is returned is also trimmed.
    val raw = text.orEmpty().trim()
    // Cheap pre-check before decoding. Empty text, a length not divisible by 4, or any character
    // outside the Base64 alphabet (with up to two trailing '=') returns the text as is. A title
    // with a space is kept unchanged. A plain four-letter word passes and goes to the decoder, and
    // comes back decoded only if its bytes form valid UTF-8.
    if (raw.isEmpty() || raw.length % 4 != 0 || !raw.matches(Regex("[A-Za-z0-9+/]+={0,2}"))) return raw
    return try {
        // newDecoder reports malformed or unmappable bytes by throwing instead of inserting
        // replacement characters, and Base64.decode throws on bad input; both land in the catch.
        Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.decode(raw, Base64.DEFAULT))).toString()
    } catch (_: Exception) {
        raw
    }
}

/**
 * Start time as HH:mm, from the Unix start timestamp when there is one, else from the "start"
 * text ("yyyy-MM-dd HH:mm:ss").
 */
private fun epgTime(listing: EpgListing): String {
    // startTimestamp is text; blank or non-numeric values give null and fall through to the start
    // text.
    val seconds = listing.startTimestamp?.toLongOrNull()
    // Seconds become milliseconds for Date and are formatted in the device's default time zone;
    // Locale.ROOT keeps the digits plain.
    if (seconds != null) return SimpleDateFormat("HH:mm", Locale.ROOT).format(Date(seconds * 1000))
    // In "yyyy-MM-dd HH:mm:ss" characters 11 to 15 hold the time, so "yyyy-MM-dd 21:05:00" gives
    // "21:05". Text shorter than 16 is shown whole and null as empty. This path takes the time as
    // written, with no time-zone conversion.
    return listing.start?.takeIf { it.length >= 16 }?.substring(11, 16) ?: listing.start.orEmpty()
}
