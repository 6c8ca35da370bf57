/*
 * Shows one row per camera, with a title, an editable name and an auto-save switch, and writes
 * edits straight into the shared VideoSettings. selectedPosition marks the single row whose name
 * editor is open. That row is rebound to open or close the editor, and a null background on the
 * field serves as the sign that the editor is closed. Only the auto-save toggle reports back
 * through OnVideoSettingChangedListener; name edits just change the model. Unavailable cameras
 * stay in the data and count as items, but they are bound as invisible rows of zero size.
 */
package lannenia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.views.BackPressedEditText
import com.jalberix.wialon_local_1504.R
import app.ui.binding.CameraSettingsItemBinding
import app.list.setOnAfterTextChanged

class VideoSettingsListAdapter(
    val videoSettings: VideoSettings,
    private val listener: OnVideoSettingChangedListener
) : RecyclerView.Adapter<VideoSettingsListAdapter.CameraViewHolder>() {

    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Only the previous row is notified, so that it rebinds closed. A caller that opens a new row
     * must notify that row itself, as the name-layer click does.
     */
    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        if (previousPosition != RecyclerView.NO_POSITION)
            notifyItemChanged(previousPosition)
    }

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = CameraSettingsItemBinding.inflate(
            layoutInflater, parent,
            false
        )
        return CameraViewHolder(binding)
    }

    inner class CameraViewHolder(
        private val binding: CameraSettingsItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var savedName: String = ""

        /**
         * Listeners set here are registered once per holder. Those set in bind are replaced on
         * every bind and capture that bind's position.
         */
        init {
            // Every text change is written straight into the model at the row's adapter position.
            binding.cameraName.setOnAfterTextChanged { text ->
                videoSettings.cameras[bindingAdapterPosition].name = text
            }

            binding.root.setOnClickListener {
                setSelectedPosition(RecyclerView.NO_POSITION)
            }

            binding.titleTextView.setOnClickListener {
                setSelectedPosition(RecyclerView.NO_POSITION)
            }

            binding.cameraName.onImeBackListener = object : BackPressedEditText.OnImeBackListener {
                override fun onImeBack(editText: BackPressedEditText) {
                    setSelectedPosition(RecyclerView.NO_POSITION)
                }
            }

            // Returning false means the Done action is not consumed, so it keeps its default
            // handling after the editor is closed.
            binding.cameraName.setOnEditorActionListener { v, action, event ->
                if (action == EditorInfo.IME_ACTION_DONE) {
                    setSelectedPosition(RecyclerView.NO_POSITION)
                }
                false
            }
        }

        fun bind(position: Int) {
            if (!videoSettings.cameras[position].isAvailable) {
                itemView.visibility = View.GONE
                itemView.layoutParams = RecyclerView.LayoutParams(
                    0,
                    0
                ) // hidden cameras take no space in the list
                return
            } else {
                itemView.visibility = View.VISIBLE
                itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
            with(binding) {
                titleTextView.text =
                    binding.root.context.getString(R.string.cam) + " " + videoSettings.cameras[position].id
                // A blank stored name is shown as the default label. For example, camera 4 with a
                // blank name shows the cam string followed by 4, while its stored name stays
                // blank.
                val name = videoSettings.cameras[position].name
                cameraName.setText(
                    if (name.isBlank()) {
                        binding.root.context.getString(R.string.cam) + " " + videoSettings.cameras[position].id
                    } else {
                        name
                    }
                )
                // The text watcher copied the displayed text; keep the stored name as it was.
                videoSettings.cameras[position].name = name

                val c = videoSettings.cameras[position].flags
                // Bit 2 of flags drives the auto-save switch. The click below flips the switch and
                // that bit together, closes any open editor and reports the change.
                autoSaveSwitch.isChecked = (c and 2) != 0
                autoSaveLayer.setOnClickListener {
                    autoSaveSwitch.isChecked = !autoSaveSwitch.isChecked
                    videoSettings.cameras[position].flags = videoSettings.cameras[position].flags xor 2
                    setSelectedPosition(RecyclerView.NO_POSITION)
                    listener.onVideoSettingChanged(videoSettings)
                }

                // When the field gains focus, the stored name is remembered. When it loses focus
                // with blank text, the field is refilled with that remembered name.
                cameraName.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        val name = binding.cameraName.text
                        if (name == null || name.isBlank()) {
                            binding.cameraName.setText(savedName)
                        }
                    }
                    if (hasFocus)
                        savedName = videoSettings.cameras[position].name
                }

                // setSelectedPosition rebinds the old row closed, and notifyItemChanged rebinds
                // this row, which then opens its editor.
                cameraNameLayer.setOnClickListener {
                    setSelectedPosition(position)
                    notifyItemChanged(position)
                }

                if (position == selectedPosition) {
                    // A non-null background means the editor is already open, so repeated binds do
                    // not request focus or the keyboard again.
                    if (cameraName.background == null) {
                        showEditor(cameraName)
                        cameraNameLayer.isClickable = false
                    }
                } else {
                    hideEditor(cameraName)
                    cameraNameLayer.isClickable = true
                }
            }
        }
    }

    fun showEditor(editView: AppCompatEditText) {
        editView.isFocusable = true
        editView.isFocusableInTouchMode = true
        editView.isClickable = true

        // The background of a freshly made AppCompatEditText brings back the standard edit-field
        // look that hideEditor removed.
        editView.background = null
        editView.background = AppCompatEditText(editView.context).background
        editView.requestFocus()
        val manager = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideEditor(editView: AppCompatEditText) {
        editView.isFocusable = false
        editView.isFocusableInTouchMode = false
        editView.isClickable = false

        // Clearing the background hides the field's edit look and also marks the editor as closed
        // for bind.
        editView.background = null

        val manager = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(editView.windowToken, 0)
    }

    /**
     * Points the model at the new list and rebinds every row, since any camera may have changed.
     */
    fun updateSettings(settings: VideoSettings) {
        videoSettings.cameras = settings.cameras
        notifyDataSetChanged()
    }

    interface OnVideoSettingChangedListener {
        fun onVideoSettingChanged(settings: VideoSettings)
    }

    override fun getItemCount(): Int {
        return videoSettings.cameras.size
    }
}
