/*
 * A RecyclerView adapter that shows one VideoFilesView per file and loads each file paused when it
 * is bound. Each loaded file, or failed file reported as 0, is recorded per channel in prepared.
 * Once every file has reported, onVideoPrepared receives the channel with the smallest reported
 * value, together with that value. Holders expose pause, play, seek and reset for callers, a
 * double tap opens the file full screen, and recycled views release their players.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView.PlayerState
import com.jalberix.wialon_local_1504.R
import app.ui.binding.VideoFilesViewBinding
import app.list.getColorCompat
import app.model.UnitModel
import app.model.VideoFilesModel

class VideoFilesAdapter(
    val unit: UnitModel,
    private val onFullScreen: (VideoFilesModel) -> Unit,
    private val onVideoPrepared: (Int, Long) -> Unit,
    private val onStreamError: (String) -> Unit,
) : RecyclerView.Adapter<VideoFilesAdapter.VideoFileViewHolder>() {

    private var videoFiles = mutableListOf<VideoFilesModel>()

    /**
     * Pairs of a channel and the value reported by loadStream for it, or 0 when loading failed.
     */
    private var prepared = mutableListOf<Pair<Int, Int>>()

    private fun notifyItemPrepared(channelNum: Int, videoResolution: Int) {
        // Replacing any earlier entry for the channel keeps one entry per channel, so a rebind
        // does not count twice.
        prepared.removeAll { it.first == channelNum }
        prepared.add(channelNum to videoResolution)
        if (prepared.size == videoFiles.size) {
            // All files loaded, data can be showed in main screen
            onVideoPrepared(
                prepared.sortedByDescending { it.second }.last().first,
                prepared.sortedByDescending { it.second }.last().second.toLong()
            )
        }
    }

    fun setVideoFiles(files: List<VideoFilesModel>) {
        videoFiles.clear()
        // Old reports are dropped so they cannot complete the count for the new list.
        prepared.clear()
        videoFiles.addAll(files)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VideoFileViewHolder, position: Int) {
        holder.bind(videoFiles[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoFileViewHolder =
        VideoFileViewHolder(
            VideoFilesViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onViewRecycled(holder: VideoFileViewHolder) {
        super.onViewRecycled(holder)
        // Stopping puts the view back into STOPPED, which loadStream requires before it will load
        // the next bound file.
        holder.binding.videoFiles.stopPlayback()
    }

    override fun getItemCount(): Int = videoFiles.size

    inner class VideoFileViewHolder(val binding: VideoFilesViewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun notifyItemSelected(onSelect: (Int) -> Unit, adapterPosition: Int) {
            onSelect.invoke(adapterPosition)
        }

        private fun ignoreItemSelection(ignore: Int) {
            /*no-op*/
        }

        /**
         * Each bind builds a new gesture detector and touch listener that capture this file's
         * model, replacing those from the previous bind.
         */
        fun bind(
            videoFilesModel: VideoFilesModel,
            position: Int,
        ) {

            binding.videoFiles.let { videoView ->

                val gestureDetector = GestureDetector(
                    binding.root.context,
                    object : GestureDetector.SimpleOnGestureListener() {

                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            // Marking the view LOADING makes playStream ignore it until its state
                            // changes.
                            binding.videoFiles.state = PlayerState.LOADING
                            binding.videoFiles.chId = videoFilesModel.channel
                            onFullScreen(videoFilesModel)
                            return super.onDoubleTap(e)
                        }

                        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                            return super.onSingleTapConfirmed(e)
                        }

                        override fun onDown(e: MotionEvent): Boolean {
                            // don't block events
                            return true
                        }
                    })
                // The detector's result is returned so that touches it does not handle reach other
                // listeners.
                videoView.setOnTouchListener { view, event ->
                    if (gestureDetector.onTouchEvent(event)) {
                        true
                    } else {
                        false
                    }
                }

                // The name of the camera whose id equals the channel, or otherwise the cam string,
                // a space and the channel number, for example channel 2.
                val cameraName = unit.videoSettings?.cameras?.firstOrNull { it.id == videoFilesModel.channel }?.getDisplayName(videoView.context) ?: videoView.context.getString(R.string.cam) + " " + videoFilesModel.channel

                videoView.setStreamName(cameraName)

                // Failure reports 0 instead of nothing, so the aggregate report still fires when
                // some files cannot be loaded.
                videoView.loadStream(
                    videoFilesModel.url,
                    { videoResolution ->
                        binding.videoFiles.setBackgroundColor(videoView.context.getColorCompat(R.color.black))
                        notifyItemPrepared(videoFilesModel.channel, videoResolution)

                    },
                    {
                        binding.videoFiles.setBackgroundColor(videoView.context.getColorCompat(R.color.black))
                        notifyItemPrepared(videoFilesModel.channel, 0)
                    }
                )
            }
        }

        fun pause() {
            binding.videoFiles.pausePlayback()
        }

        fun play(obj: VideoFilesModel) {
            binding.videoFiles.playStream(obj.channel, obj.url) {
                onStreamError(it)
            }
        }

        fun seekTo(adapterPosition: Int, objClass: Int, onSeekComplete: (Int) -> Unit) {
            // The first argument is multiplied by 1000, so 5 seeks to 5000; the callback passes
            // objClass on to onSeekComplete.
            binding.videoFiles.seekTo(adapterPosition * 1000L) {
                notifyItemSelected(onSeekComplete, objClass)
            }
        }

        fun resetToStart() {
            pause()
            // This seeks to 1000 and passes -1 to a callback that ignores it.
            seekTo(1, -1, ::ignoreItemSelection)
        }
    }

}
