package video

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingView
import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingViewFullScreen
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.UnitLiveStreamFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The live stream tab lists the unit's enabled cameras; a tap asks the video service for the
 * camera's stream and hands its URL to the player; a double tap opens that stream full screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class LiveStreamTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun liveTabStreamsTheCameraAndOpensItFullScreen() {
        app = StartedApp.signedIn()
        val live = app.openVideoUnit("Van 03 Vito").let { screen -> app.waitFor { screen.pageController(UnitLiveStreamFragment::class.java) } }
        val grid = live.view!!.findViewById<RecyclerView>(R.id.streamsRecycler)!!
        // The cabin camera is switched off at the unit (flags 0): only the road camera is listed
        val road = app.waitFor { grid.getChildAt(0)?.findViewById<StreamingView>(R.id.streamView)?.takeIf { grid.childCount == 1 } }
        assertEquals(listOf("Road"), texts(road).filter { it == "Road" || it == "Cabin" })

        tap(road)
        val url = "${app.server.url}/v1/streams/2003/2003-1-live/index.m3u8"
        app.waitFor { road.findViewById<PlayerView>(R.id.videoView)!!.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it == url } }
        assertEquals(url, road.streamLink)

        doubleTap(road)
        val full = app.waitFor { app.top as? LiveStreamFragment }
        val fullView = full.view!!.findViewById<StreamingViewFullScreen>(R.id.fullScreenStreamView)!!
        app.waitFor { fullView.findViewById<PlayerView>(R.id.videoView)!!.player?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it == url } }
        assertEquals("Road/Van 03 Vito", full.view!!.findViewById<Toolbar>(R.id.toolbar)!!.title)
        // Its footer's play and pause each show an image, and not the same one
        val (play, pause) = listOf(R.id.playIcon, R.id.pauseIcon).map { full.view!!.findViewById<ImageView>(it)!!.drawable?.constantState }
        assertTrue(play != null && pause != null && play != pause)
    }
}
