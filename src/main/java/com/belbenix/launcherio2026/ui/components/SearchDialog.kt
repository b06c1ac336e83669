/*
 * Shows a full-screen modal search panel for a TV UI: a dimmed backdrop around a card with a
 * title, a text field, search and cancel buttons, an optional error line, and a status or results
 * area. It keeps no query, result or loading state of its own. The caller owns those values and
 * gets edits and actions back through onQueryChange, onSearch, onResultClick and onDismiss.
 * SearchResultRow draws each result as a focusable surface with an optional poster and two text
 * lines.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.model.SearchResultItem
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

@Composable
fun SearchDialog(
    query: String,
    results: List<SearchResultItem>,
    isLoading: Boolean,
    error: String?,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onResultClick: (SearchResultItem) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalAppStrings.current
    // Remembered so the same requester survives recomposition; it goes to TvTextField together
    // with requestInitialFocus = true.
    val focusRequester = remember { FocusRequester() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 72% of the width and 78% of the height of the backdrop. Its children are
        // spaced 14dp apart.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .fillMaxHeight(0.78f)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(strings.searchTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall)

            TvTextField(
                value = query,
                onValueChange = onQueryChange,
                focusRequester = focusRequester,
                requestInitialFocus = true,
            )

            Text(strings.searchHint, color = Color.Gray, style = MaterialTheme.typography.bodySmall)

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Enabled only when no search is running and the trimmed query has at least two
                // characters. For example, " a " trims to "a" (length 1) and stays disabled, while
                // "ab" enables it.
                Button(
                    onClick = onSearch,
                    enabled = !isLoading && query.trim().length >= 2,
                    colors = ButtonDefaults.colors(
                        containerColor = accentBlue,
                        contentColor = Color.White,
                    ),
                ) {
                    // While loading, this label shows the same loading text as the status area
                    // below.
                    Text(if (isLoading) strings.searchLoading else strings.searchAction)
                }
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.colors(
                        containerColor = Color(0xFF37474F),
                        contentColor = Color.White,
                    ),
                ) {
                    Text(strings.searchCancel)
                }
            }

            // A null or blank error shows nothing. Inside the branch, error is smart-cast to a
            // non-null String.
            if (!error.isNullOrBlank()) {
                Text(error, color = Color(0xFFEF5350), style = MaterialTheme.typography.bodySmall)
            }

            when {
                // Branch order matters. Loading wins, so earlier results are hidden during a
                // search. The empty message needs a trimmed query of two or more characters, so an
                // empty list with a shorter query falls through to an empty LazyColumn instead.
                isLoading -> Text(strings.searchLoading, color = Color.Gray)
                results.isEmpty() && query.trim().length >= 2 -> Text(strings.searchEmpty, color = Color.Gray)
                else -> {
                    // The content lambda is remembered on results and onResultClick, so LazyColumn
                    // keeps the same lambda until either changes. Items are keyed by id, so ids
                    // must be unique within results; LazyColumn throws on duplicate keys.
                    val lazyContent: LazyListScope.() -> Unit = remember(results, onResultClick) {
                        {
                            items(results, key = { it.id }) { item ->
                                SearchResultRow(item = item, onClick = { onResultClick(item) })
                            }
                        }
                    }
                    // weight(1f) gives the list whatever height is left in the card after the
                    // controls, and the list scrolls inside it.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = lazyContent,
                    )
                }
            }
        }
    }
}

/**
 * Draws one clickable result row.
 */
@Composable
internal fun SearchResultRow(item: SearchResultItem, onClick: () -> Unit) {
    val shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp))
    // The focused container is accentBlue at 35% alpha, which marks the row that has D-pad focus
    // against the dark unfocused background.
    val colors = ClickableSurfaceDefaults.colors(
        containerColor = Color(0xFF1A2540),
        focusedContainerColor = accentBlue.copy(alpha = 0.35f),
    )

    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        colors = colors,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The poster is drawn only when posterUrl is neither null nor blank, at a fixed
            // 72x40dp with crop scaling. Without it, the text column starts at the row's left
            // padding.
            if (!item.posterUrl.isNullOrBlank()) {
                AsyncImage(
                    model = item.posterUrl,
                    contentDescription = null,
                    modifier = Modifier.size(72.dp, 40.dp),
                    contentScale = ContentScale.Crop,
                )
            }
            // weight(1f) gives the title and subtitle all the width left after the optional
            // poster.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Text(item.subtitle, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
