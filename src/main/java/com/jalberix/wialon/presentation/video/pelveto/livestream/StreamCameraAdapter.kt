/*
 * Shows one unit's cameras as stream tiles, with list changes diffed by CameraDiffCallback. On
 * each bind, the holder attaches a gesture detector to the tile's stream view and sets the tile
 * title. A single tap requests the stream and passes any error message to onStreamError. A double
 * tap marks the view as loading and passes the link, unit id, camera id and a combined title to
 * onFullScreen. A holder released by the list stops its playback.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter
import app.model.UnitModel
import app.ui.binding.StreamViewItemBinding
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView
import com.jalberix.wialon_local_1504.R

/**
 * Every camera in this adapter belongs to the one unit passed here. That unit's id and name go
 * into each full-screen call.
 */
internal class StreamCameraAdapter(
    private val onStreamError: (String) -> Unit,
    val unit: UnitModel,
    private val onFullScreen: (String, Long, Int, String) -> Unit,
) : ListAdapter<StreamCamera, StreamCameraAdapter.CameraViewHolder>(CameraDiffCallback<StreamCamera>()) {
    // Binds the camera at the given position
    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    // Creates a holder with an inflated stream item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder =
        CameraViewHolder(
            StreamViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    inner class CameraViewHolder(val itemBinding: StreamViewItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        // Each bind builds a new detector. setOnTouchListener then replaces the listener left from
        // the holder's previous camera.
        fun bind(obj: StreamCamera, cameraIndex: Int) {
            val streamView = itemBinding.streamView

            val gestureDetector =
                GestureDetector(itemBinding.root.context, object : GestureDetector.SimpleOnGestureListener() {

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        // A blank name falls back to the cam string plus the id. For example,
                        // camera 5 with a blank name shows that string followed by " 5".
                        val streamName: String = if (obj.name.isBlank()) {
                            itemBinding.root.context?.getString(R.string.cam) + " " + obj.id
                        } else {
                            obj.name
                        }
                        streamView.state = BaseVideoView.PlayerState.LOADING
                        streamView.chId = obj.id

                        // A missing stream link is sent as an empty string. The title joins camera
                        // and unit names, such as "Front" and "Truck" giving "Front/Truck".
                        onFullScreen(
                            streamView.streamLink.orEmpty(),
                            unit.id,
                            obj.id,
                            streamName + "/" + unit.name,
                        )

                        return super.onDoubleTap(e)
                    }

                    // Returning true claims the touch sequence, so the detector receives the later
                    // events it needs to recognise single and double taps.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        streamView.requestStream(obj.id, unit.id) { message ->
                            onStreamError(message)
                        }
                        return super.onSingleTapConfirmed(e)
                    }
                })

            // The listener returns the detector's result, and that result decides whether the view
            // keeps getting the gesture.
            streamView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

            streamView.setStreamName(if (obj.name.isBlank())
                streamView.context.getString(R.string.cam) + " " + obj.id
            else
                obj.name)
        }
    }

    // Stops the stream of a holder released by the list
    override fun onViewRecycled(holder: CameraViewHolder) {
        super.onViewRecycled(holder)
        // Playback is stopped after the base call, so a released tile does not keep streaming.
        holder.itemBinding.streamView.stopPlayback()
    }
}
