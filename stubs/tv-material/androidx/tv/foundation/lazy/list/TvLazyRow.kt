// Stand-in for androidx.tv:tv-foundation's TvLazyRow and its item DSL (not served by Maven
// Central), handing on to androidx.compose.foundation's LazyRow.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

typealias TvLazyListScope = LazyListScope
typealias TvLazyListItemScope = LazyItemScope

/**
 * Unlike the tv TvLazyRow, this takes no state or pivot offsets and hands on to a plain LazyRow,
 * so focus scrolling follows LazyRow's rules.
 */
@Composable
fun TvLazyRow(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: TvLazyListScope.() -> Unit
) = LazyRow(
    modifier = modifier,
    contentPadding = contentPadding,
    horizontalArrangement = horizontalArrangement,
    content = content
)

inline fun <T> TvLazyListScope.items(
    items: List<T>,
    noinline key: ((item: T) -> Any)? = null,
    crossinline itemContent: @Composable TvLazyListItemScope.(item: T) -> Unit
) = items(
    count = items.size,
    key = if (key != null) { index: Int -> key(items[index]) } else null,
) { index -> itemContent(items[index]) }
