/*
 * Fetches movie and TV data from the TMDB API through NetworkClient and turns it into home-screen
 * items and detail records. The featured and releases methods map raw results with toHomeItem,
 * filter them, and catch any exception, so callers get an empty or substitute list instead of an
 * error. The featured path switches to fallbackFeatured when filtering leaves nothing or a call
 * throws. The two detail lookups clean the title with TitleCleaner, search, take the first hit and
 * memoize it by media type and raw title.
 */
package com.belbenix.launcherio2026.data.repository

import com.belbenix.launcherio2026.data.model.TmdbDetails
import com.belbenix.launcherio2026.data.model.TmdbHomeItem
import com.belbenix.launcherio2026.data.model.TmdbMediaResult
import com.belbenix.launcherio2026.data.network.NetworkClient
import com.belbenix.launcherio2026.util.TitleCleaner

class TmdbRepository {
    /**
     * Shared by getMovieDetails and getTvDetails, whose keys carry a "movie:" or "tv:" prefix so
     * one title can hold both. Only found results are stored, so a miss or failure is searched
     * again on every call.
     */
    private val cache = mutableMapOf<String, TmdbDetails>()

    /**
     * Destaques de 2026: até dois filmes e duas séries populares com sinopse e fundo.
     * Se nada sobrar ou a busca falhar, usa os filmes populares em geral.
     */
    suspend fun getFeatured2026(limit: Int = 4): List<TmdbHomeItem> {
        // Both discover calls run one after the other inside one try, so a failure in the TV call
        // also discards the movies and goes to fallbackFeatured.
        return try {
            val moviesResponse = NetworkClient.tmdbApi.discoverMovies(
                apiKey = "YOUR_TMDB_API_KEY",
                year = 2026,
                sortBy = "popularity.desc"
            )
            val movies = moviesResponse.results.orEmpty().map { it.toHomeItem("movie") }

            val seriesResponse = NetworkClient.tmdbApi.discoverTv(
                apiKey = "YOUR_TMDB_API_KEY",
                year = 2026,
                sortBy = "popularity.desc"
            )
            // The chain below takes the first two of each list, then drops items without an
            // overview or backdrop. With limit 4 and one movie lacking a synopsis, the result has
            // three items. A missing id maps to 0, so distinctBy also merges id-less items.
            val series = seriesResponse.results.orEmpty().map { it.toHomeItem("tv") }

            (movies.take(2) + series.take(2))
                .filter { it.overview.isNotBlank() && !it.backdropUrl.isNullOrBlank() }
                .distinctBy { it.id }
                .take(limit)
                .ifEmpty { fallbackFeatured(limit) }
        } catch (e: Exception) {
            // fallbackFeatured catches its own errors, so the worst case here is an empty list.
            fallbackFeatured(limit)
        }
    }

    /**
     * Lançamentos: filmes lançados a partir de 2025-01-01, mais recentes primeiro,
     * apenas os que têm pôster.
     */
    suspend fun getLancamentos(limit: Int = 15): List<TmdbHomeItem> {
        return try {
            val response = NetworkClient.tmdbApi.discoverMovies(
                apiKey = "YOUR_TMDB_API_KEY",
                releaseDateGte = "2025-01-01",
                sortBy = "primary_release_date.desc"
            )
            // The limit applies after the poster filter, so it counts only items that have a
            // poster.
            response.results.orEmpty()
                .map { it.toHomeItem("movie") }
                .filter { !it.posterUrl.isNullOrBlank() }
                .take(limit)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Popular movies with no year, overview or backdrop filter, so these items may lack a
     * synopsis.
     */
    private suspend fun fallbackFeatured(limit: Int): List<TmdbHomeItem> {
        return try {
            val response = NetworkClient.tmdbApi.discoverMovies(
                apiKey = "YOUR_TMDB_API_KEY",
                sortBy = "popularity.desc"
            )
            response.results.orEmpty().map { it.toHomeItem("movie") }.take(limit)
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun TmdbMediaResult.toHomeItem(mediaType: String): TmdbHomeItem {
        // Movie results carry title and TV results carry name, and the placeholder covers both
        // being missing.
        val title = this.title ?: this.name ?: "Sem título"
        // The year is the first four characters of the release or first-air date, with "2026" when
        // both are null.
        return TmdbHomeItem(
            id = id ?: 0,
            title = title,
            overview = overview.orEmpty(),
            posterUrl = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" },
            // Sem fundo, usa o pôster no lugar
            backdropUrl = (backdropPath ?: posterPath)?.let { 
                // Only a real backdrop uses w1280. With backdropPath null and posterPath "/p.jpg",
                // the result is the w500 poster URL. When both are null, backdropUrl is null, and
                // getFeatured2026 drops the item.
                if (backdropPath != null) "https://image.tmdb.org/t/p/w1280$it" else "https://image.tmdb.org/t/p/w500$it"
            },
            year = releaseDate?.take(4) ?: firstAirDate?.take(4) ?: "2026",
            mediaType = mediaType
        )
    }

    suspend fun getMovieDetails(title: String): TmdbDetails? {
        val cacheKey = "movie:$title"
        // The lookup uses the raw title, before cleaning, so two titles that clean to the same
        // query are cached separately.
        cache[cacheKey]?.let { return it }

        val query = TitleCleaner.cleanForSearch(title)
        // A title that cleans to nothing returns null without a network call.
        if (query.isBlank()) return null
        return try {
            val response = NetworkClient.tmdbApi.searchMovie(
                apiKey = "YOUR_TMDB_API_KEY",
                query = query
            )
            // Only the first search hit is used, and its fields are copied as they come, so
            // overview may be null.
            val item = response.results?.firstOrNull()
            if (item != null) {
                TmdbDetails(
                    overview = item.overview,
                    posterUrl = item.posterPath?.let { "https://image.tmdb.org/t/p/w500$it" },
                    title = item.title,
                    releaseYear = item.releaseDate?.take(4)
                ).also { cache[cacheKey] = it }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Works like getMovieDetails but uses searchTv, taking the title from name and the year from
     * firstAirDate.
     */
    suspend fun getTvDetails(title: String): TmdbDetails? {
        val cacheKey = "tv:$title"
        cache[cacheKey]?.let { return it }

        val query = TitleCleaner.cleanForSearch(title)
        if (query.isBlank()) return null
        return try {
            val response = NetworkClient.tmdbApi.searchTv(
                apiKey = "YOUR_TMDB_API_KEY",
                query = query
            )
            val item = response.results?.firstOrNull()
            if (item != null) {
                TmdbDetails(
                    overview = item.overview,
                    posterUrl = item.posterPath?.let { "https://image.tmdb.org/t/p/w500$it" },
                    title = item.name,
                    releaseYear = item.firstAirDate?.take(4)
                ).also { cache[cacheKey] = it }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
