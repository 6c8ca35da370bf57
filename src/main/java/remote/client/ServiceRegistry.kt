/*
 * Builds the app's remote data sources on top of one shared HTTP stack. Each create method returns
 * a new source object, while the low-level API wrappers it is given are built once per registry
 * and shared by every source that needs them. No call order is required, because every wrapper is
 * made on its first use. Two registries would each have their own clients and wrappers.
 */
package remote.client

import action.NotificationService
import app.batch.BatchExecutor
import app.batch.HttpBatchExecutor
import app.command.RemoteCommandApi
import app.command.template.CommandTemplateRepository
import app.driver.DriverAssignmentRemote
import app.driver2.DriverRemote
import app.expiration.ExpirationRepository
import app.expiration.RemoteExpirationApi
import app.expiration2.ExpirationRemoteSource
import app.geofence.GeoFenceRemoteRepository
import app.geofence2.GeoFenceRepository
import app.geofence4.GeoFenceApiImpl
import app.gis.GisRemoteDataSource
import app.history.HistoryRepository
import app.history2.HistoryApi
import app.notifications.NotificationRepository
import app.point.PointSource
import app.milaria.SensorChartRemote
import app.monitoring.SessionService
import app.network.ApiClient
import app.remote.EventsApiImpl
import app.remote.RemoteCommandApiImpl
import app.remote2.WialonRemoteApiClient
import app.reports.ReportsApiImpl
import app.reports.ReportsService
import app.reports2.ReportsRemoteSource
import app.session.RemoteSessionApi
import app.session.SessionRepository
import app.sync2.WialonApi
import app.tracks2.RemoteTracksApi
import app.tracks3.TracksApi
import app.units.UnitsRemote
import app.update.UpdateDataRepository
import app.user.RemoteUserApi
import app.user.UserRemote
import app.user.UserRemoteRepository
import app.videofiles.VideoFilesRemote
import com.jalberix.wialon.remote.api.notifications.NotificationsApiImpl
import com.jalberix.wialon.remote.events.RoutePointsApi
import com.jalberix.wialon.remote.item.ItemRemoteRepository
import com.jalberix.wialon.remote.messages.HttpMessagesApi
import com.jalberix.wialon.remote.messages.SensorChartLoader
import com.jalberix.wialon.remote.render.RenderServiceImpl
import gis.AddressService
import gis.GisApiClient
import okhttp3.OkHttpClient
import pr.DriversApi
import ui.UrlHelper
import video.remote.VideoFilesRemoteSource
import video.service.VideoRepository
import java.util.concurrent.TimeUnit

/**
 * Creates the app's remote data sources. All clients of one registry share one HTTP layer: an
 * OkHttp client, a second one with a long read timeout for calls that wait on the server, and the
 * ApiClient over both. Server addresses are read from ui.AppConfig through UrlHelper at each call;
 * the session id is passed to each call by the repositories.
 */
class ServiceRegistry {

    /**
     * The 30-second connect, read and write limits also carry over to the long-wait client below,
     * since that client is derived from this one.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * newBuilder shares this client's connection pool and dispatcher, so the second client changes
     * only the read timeout, raised to two minutes.
     */
    private val apiClient = ApiClient(okHttpClient, okHttpClient.newBuilder().readTimeout(2, TimeUnit.MINUTES).build())

    /**
     * This one helper instance is passed to every source the factories build.
     */
    private val urlHelper = UrlHelper()

    /**
     * Each lazy wrapper is built on first use and then reused, so createHistoryApi and
     * createTracksApi get the same batchApi and eventsApi objects. Kotlin's default lazy is
     * synchronized, so concurrent first calls still build only one instance.
     */
    private val batchApi: BatchExecutor by lazy { HttpBatchExecutor(apiClient) }
    private val eventsApi by lazy { EventsApiImpl(apiClient) }
    private val renderApi by lazy { RenderServiceImpl(apiClient) }
    private val itemApi by lazy { WialonRemoteApiClient(apiClient) }
    private val reportsApi by lazy { ReportsApiImpl(apiClient) }
    private val geoFenceApi by lazy { GeoFenceApiImpl(apiClient) }

    /**
     * HttpMessagesApi is made fresh on each call, unlike the shared lazy wrappers passed alongside
     * it.
     */
    fun createSensorChartRemote(): SensorChartRemote = SensorChartLoader(batchApi, renderApi, HttpMessagesApi(apiClient), urlHelper)

    fun createReportsRemoteSource(): ReportsRemoteSource = ReportsService(reportsApi, urlHelper)

    fun createGisRemoteDataSource(): GisRemoteDataSource = AddressService(GisApiClient(apiClient), urlHelper)

    /**
     * This source is built on four of the shared wrappers: geofence, reports, item and batch.
     */
    fun createGeoFenceRepository(): GeoFenceRepository =
        GeoFenceRemoteRepository(geoFenceApi, reportsApi, itemApi, batchApi, urlHelper)

    fun createDriverRemote(): DriverRemote = DriverAssignmentRemote(DriversApi(apiClient), urlHelper, batchApi)

    fun createTrackFeed(): ExpirationRemoteSource = ExpirationRepository(RemoteExpirationApi(apiClient), urlHelper)

    /**
     * This combines the batch, item, events and geofence wrappers, so calling it also builds all
     * four if they are not built yet.
     */
    fun createUnitsRemote(): UnitsRemote = UpdateDataRepository(batchApi, urlHelper, itemApi, eventsApi, geoFenceApi)

    fun createRemoteCommandApi(): RemoteCommandApi = CommandTemplateRepository(RemoteCommandApiImpl(apiClient), urlHelper, batchApi)

    fun createHistoryApi(): HistoryApi = HistoryRepository(batchApi, eventsApi, urlHelper)

    fun createVideoFilesRemote(): VideoFilesRemote = VideoRepository(VideoFilesRemoteSource(apiClient), urlHelper)

    fun createTracksApi(): TracksApi = RemoteTracksApi(batchApi, eventsApi, renderApi, urlHelper)

    fun createWialonApi(): WialonApi = ItemRemoteRepository(itemApi, eventsApi, batchApi, urlHelper)

    /**
     * The notifications API is new per call, while the batch wrapper is shared.
     */
    fun createNotificationService(): NotificationService = NotificationRepository(NotificationsApiImpl(apiClient), batchApi, urlHelper)

    fun createPointSource(): PointSource = RoutePointsApi(eventsApi, urlHelper)

    fun createUserRemote(): UserRemote = UserRemoteRepository(RemoteUserApi(apiClient), urlHelper)

    /**
     * Calling any create method twice gives two separate source objects over the same shared
     * wrappers and clients.
     */
    fun createSessionService(): SessionService = SessionRepository(RemoteSessionApi(apiClient), batchApi, urlHelper)
}
