/*
 * Drives the launcher's view model and MainActivity against the panel, Xtream and TMDB servers
 * that Host.start wires into the network client, on a 960×540 dp screen. The tests walk through
 * several areas: the home's TMDB and server release rows, and the DNS login with its pending
 * route. They also cover live TV's preview-then-play clicks, the category routes, and the detail
 * page with seasons. Search is checked too, including its ordering and its 30-result cap. Playback
 * and app launches are checked through the intents they start.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.Host
import com.belbenix.launcherio2026.StandIns
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.player.PlayerActivity
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem
import com.belbenix.launcherio2026.ui.model.SearchResultKind
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Home, login, live TV, content routes, detail page and search, and the search rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class ContentJobsTest {

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = closeActivities()

    /**
     * Waits for contentLoading to turn false, so assertions after a route change see that route's
     * loaded lists.
     */
    private fun LauncherViewModel.go(route: String) {
        navigate(route)
        Host.idleUntil(route) { !s.contentLoading }
    }

    /**
     * Concatenates movie, series and live names in that order, so one call checks whichever route
     * is loaded.
     */
    private fun LauncherViewModel.names() = s.movies.map { it.name } + s.seriesList.map { it.name } + s.liveStreams.map { it.name }

    /**
     * Reads the URL list extra from the intent that started() returns, failing if that extra is
     * absent.
     */
    private fun urls() = started().getStringArrayListExtra(PlayerActivity.EXTRA_URLS)!!

    @Test
    fun homeShowsTmdbThenServerReleasesPanelAppsAndStreamingCards() {
        val (main, vm) = mainActivity()
        // Before login the home is filled from TMDB only, and every release item is a FromTmdb
        // item.
        Host.idleUntil("the TMDB home") { vm.s.lancamentos.isNotEmpty() && vm.s.featuredItems.isNotEmpty() }
        assertEquals(listOf("Horizonte Vermelho", "A Última Estação", "Código Noturno", "Fronteira Sul"), vm.s.featuredItems.map { it.title })
        assertTrue(vm.s.lancamentos.all { it is HomeLancamentoItem.FromTmdb })
        assertEquals(listOf("YouTube", "Player Extra"), vm.s.panelApps.map { it.name })
        // After login, navigating home again replaces the release row with the server's titles, in
        // the order checked below.
        vm.login()
        vm.navigate("home")
        Host.idleUntil("the server releases") {
            vm.s.lancamentos.map { it.title } == listOf("Fronteira Sul", "Horizonte Vermelho", "A Última Estação", "Os Guardiões", "Operação Maré Alta")
        }
        Host.idleUntil("the release cards") { "Os Guardiões" in Host.texts(main) }
        tapCard(main, "Os Guardiões")
        assertEquals("each card opens its own release", 7005, (vm.s.selectedContent as ContentSelection.SeriesItem).series.seriesId)
        vm.closeContentDetail()
        // Clicking the first release directly opens the series id of that release, 7001.
        vm.onLancamentoClick(main, vm.s.lancamentos[0])
        assertEquals(7001, (vm.s.selectedContent as ContentSelection.SeriesItem).series.seriesId)
        vm.closeContentDetail()
        Host.idleFor(50)
        // The Netflix card on the home switches to the series route, filtered to the Netflix
        // category.
        Host.click(main, "Netflix")
        Host.idleUntil("the Netflix series") { vm.names() == listOf("Código Noturno") }
        assertEquals("series", vm.s.selectedRoute)
    }

    @Test
    fun loginNeedsDnsAndBothFieldsTriesServersByPriorityAndOpensThePendingRoute() {
        // With an empty DNS list, a protected route shows an error instead of the login dialog.
        panelList("dns_servers", "")
        val vm = readyVm()
        vm.navigate("live")
        assertFalse(vm.s.showLoginDialog)
        assertTrue(vm.s.contentError!!.startsWith("Nenhum DNS"))
        val x = StandIns.xtreamUrl
        // Three entries on the same server, except "Off", which points at an unreachable port with
        // priority 0. Login tries Off first, fails to connect, and then binds A at priority 1.
        panelList("dns_servers", """{"name":"B","url":"$x","priority":2},{"name":"Off","url":"http://127.0.0.1:1","priority":0},{"name":"A","url":"$x","priority":1}""")
        vm.refreshPanel()
        Host.idleUntil("three DNS") { vm.s.dnsServers.size == 3 }
        vm.navigate("live")
        assertTrue(vm.s.showLoginDialog)
        // Submitting with empty fields stops at the validation message.
        vm.submitLogin()
        assertEquals("Preencha todos os campos.", vm.s.loginError)
        // After login, the route that was pending when the dialog appeared is opened and its first
        // category is loaded.
        vm.login("live")
        assertEquals("A", vm.s.session!!.serverName)
        assertEquals("A", SessionManager(app).getSession()!!.serverName)
        assertEquals("live", vm.s.selectedRoute)
        assertFalse(vm.s.showLoginDialog)
        assertEquals("Canais Abertos", vm.s.categories[0].categoryName)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, for shownWhole
    fun liveTvPreviewsOnFirstClickPlaysOnSecondAndMusicPlaysDirectly() {
        val (main, vm) = mainActivity()
        Host.idleUntil("the home") { "Apps favoritos" in Host.texts(main) }
        vm.login("live")
        Host.idleUntil("the channels") { Host.texts(main).containsAll(listOf("Canais Abertos", "Esportes", "TV Aurora HD")) }
        // The first click on a channel only previews it: stream 101 gets its short EPG, and no
        // activity starts.
        Host.click(main, "TV Aurora HD")
        Host.idleUntil("the short EPG") { vm.s.liveEpgItems.isNotEmpty() }
        assertEquals(101, vm.s.previewLiveStream!!.streamId)
        assertTrue("channel names have room beside the categories and the preview", shownWhole(main, "Rede Horizonte"))
        assertNull(shadowOf(app).nextStartedActivity)
        // A second click on the previewed channel starts the player for that stream.
        Host.click(main, "TV Aurora HD")
        assertEquals(101, started().getIntExtra(PlayerActivity.EXTRA_STREAM_ID, 0))
        vm.go("music")
        Host.idleUntil("the music channels") { "Rádio Hits FM" in Host.texts(main) }
        // Music channels skip the preview: a single tap starts the player.
        tapCard(main, "Rádio Hits FM")
        assertEquals(401, started().getIntExtra(PlayerActivity.EXTRA_STREAM_ID, 0))
    }

    @Test
    fun contentRoutesListTheirCategoriesAndFollowTheChosenOne() {
        val vm = readyVm()
        vm.login("movies")
        fun cats() = vm.s.categories.map { it.categoryName }
        fun pick(id: String) { vm.selectCategory(id); Host.idleUntil("category $id") { !vm.s.contentLoading } }
        // The movies route lists its categories and already shows items before any category is
        // picked.
        assertEquals(listOf("Lançamentos", "Ação", "Infantil", "Comédia"), cats())
        assertEquals(listOf("Horizonte Vermelho", "A Última Estação", "Operação Maré Alta"), vm.names())
        // Picking category 11 replaces the items with that category's items.
        pick("11")
        assertEquals(listOf("Cidade de Vidro", "Resgate no Gelo"), vm.names())
        vm.go("series")
        assertEquals(listOf("Lançamentos", "Netflix", "Globoplay", "Prime Video"), cats())
        pick("22")
        assertEquals(listOf("Amores de Verão"), vm.names())
        // The kids and music routes list only their filtered category, each with its items already
        // loaded.
        vm.go("kids")
        assertEquals(listOf("Infantil"), cats())
        assertEquals(listOf("O Pequeno Dragão", "Aventura no Jardim"), vm.names())
        vm.go("music")
        assertEquals(listOf("Música"), cats())
        assertEquals(listOf("Rádio Hits FM", "Clipes Brasil"), vm.names())
    }

    @Test
    fun detailPageShowsTmdbAndSeasonsAndPlaysTheMovieOrTheChosenEpisode() {
        val vm = readyVm()
        vm.login("movies")
        // Selecting a movie loads its TMDB details by title; the poster URL is built at w500.
        vm.selectContent(ContentSelection.MovieItem(vm.s.movies[0]))
        Host.idleUntil("the TMDB details") { !vm.s.isTmdbLoading }
        assertEquals("Uma piloto de resgate enfrenta uma tempestade no sertão.", vm.s.tmdbOverview)
        assertEquals("https://image.tmdb.org/t/p/w500/horizonte-vermelho-p.jpg", vm.s.tmdbPosterUrl)
        vm.playSelectedContent(app)
        // Movie URLs take the Xtream form /movie/user/password/id.extension.
        assertTrue(urls()[0].endsWith("/movie/demo/demo/9001.mp4"))
        // Back closes the detail page.
        vm.handleBackPress()
        assertNull(vm.s.selectedContent)
        vm.go("series")
        vm.selectContent(ContentSelection.SeriesItem(vm.s.seriesList[0]))
        Host.idleUntil("the seasons") { !vm.s.isTmdbLoading }
        var series = vm.s.selectedContent as ContentSelection.SeriesItem
        // The series has seasons 1 and 2; season 1 is selected first and has two episodes.
        assertEquals(listOf(1, 2), series.seasons.keys.toList())
        assertEquals(listOf("A Volta", "Cerca Nova"), series.episodesForSelectedSeason.map { it.title })
        vm.selectSeason(2)
        series = vm.s.selectedContent as ContentSelection.SeriesItem
        // Season 2 holds one episode, and its own id appears in the series playback URL.
        vm.playEpisode(app, series.episodesForSelectedSeason.single(), series.title)
        assertTrue(urls()[0].endsWith("/series/demo/demo/70021.mp4"))
    }

    @Test
    fun searchNeedsTwoCharactersAndItsResultsOpenDetailPlayOrLaunchTheApp() {
        install("com.google.android.youtube.tv", "YouTube TV")
        val vm = readyVm()
        vm.login("movies")
        vm.openSearchDialog()
        // The query is trimmed before the two-character check, so " a " counts as one character.
        vm.updateSearchQuery(" a ")
        vm.executeSearch()
        assertEquals("Digite pelo menos 2 caracteres.", vm.s.searchError)
        var hits = vm.search("horizonte")
        assertEquals(listOf("Horizonte Vermelho", "Rede Horizonte"), hits.map { it.title })
        // A movie hit closes the search dialog and opens the detail page; a live channel hit
        // starts the player directly.
        vm.onSearchResultClick(app, hits[0])
        assertFalse(vm.s.showSearchDialog)
        assertEquals(9001, (vm.s.selectedContent as ContentSelection.MovieItem).movie.streamId)
        vm.onSearchResultClick(app, hits[1])
        assertEquals(102, started().getIntExtra(PlayerActivity.EXTRA_STREAM_ID, 0))
        hits = vm.search("youtube")
        // The panel's YouTube entry ranks ahead of the installed app of the same name; both launch
        // the installed package.
        assertEquals(listOf(SearchResultKind.PANEL_APP, SearchResultKind.INSTALLED_APP), hits.map { it.kind })
        vm.onSearchResultClick(app, hits[0])
        Host.idleFor(100)
        assertEquals("com.google.android.youtube.tv", started().component!!.packageName)
        vm.onSearchResultClick(app, hits[1])
        assertEquals("com.google.android.youtube.tv", started().component!!.packageName)
    }

    @Test
    fun aServerCatalogueThatFailsShowsTheErrorInsteadOfPartialResults() {
        val xtream = MockWebServer()
        xtream.dispatcher = object : Dispatcher() {
            // Only get_series fails. Other catalogue actions return empty lists, and any login
            // request is accepted.
            override fun dispatch(request: RecordedRequest) = when {
                "action=get_series" in request.path!! -> MockResponse().setResponseCode(500)
                "action=" in request.path!! -> MockResponse().setBody("[]")
                else -> MockResponse().setBody("""{"user_info":{"auth":1,"status":"Active"}}""")
            }
        }
        // A session saved before the view model is built lets search reach this server without
        // logging in.
        SessionManager(app).saveSession(XtreamSession(xtream.url("/").toString(), "Mock", "demo", "demo"))
        val vm = readyVm()
        vm.openSearchDialog()
        vm.updateSearchQuery("sombras")
        vm.executeSearch()
        Host.idleUntil("the search") { !vm.s.searchLoading }
        // The search error must name the 500 status, rather than the search showing results from
        // the catalogues that loaded.
        assertTrue(vm.s.searchError.orEmpty(), "500" in vm.s.searchError.orEmpty())
        xtream.shutdown()
    }

    @Test
    fun searchRulesOrderPanelInstalledLoadedThenServerAndCapAt30() {
        panel("\"Player Extra\"", "\"Portal Extra\"")
        install("com.example.sport", "Sport Hub")
        val vm = readyVm()
        vm.login("live")
        // Matches on "or" anywhere, ignoring case, in this order: panel apps, installed apps, the
        // live items already loaded, then the server's catalogue. Player Extra has no match.
        assertEquals(
            listOf("Portal Extra", "Sport Hub", "TV Aurora HD", "Rede Horizonte", "Horizonte Vermelho", "Amores de Verão", "Sombras do Norte", "Arena Esportes"),
            vm.search("or").map { it.title },
        )
        // 35 panel apps that all match "or" fill the results, which stop at the first 30 in panel
        // order.
        panelList("apps", (1..35).joinToString { """{"id":$it,"name":"Or $it"}""" })
        vm.refreshPanel()
        Host.idleUntil("35 panel apps") { vm.s.panelApps.size == 35 }
        assertEquals((1..30).map { "Or $it" }, vm.search("or").map { it.title })
    }
}
