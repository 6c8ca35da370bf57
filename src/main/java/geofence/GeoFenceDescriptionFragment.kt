/*
 * Shows the description of a geofence or geofence group, read-only or editable, on a Conductor
 * controller screen. Both constructors set each value through setters that also copy it into args,
 * so the Bundle constructor can rebuild the same state. onCreateView picks a view for the text and
 * wires one button that first switches to edit mode and then finishes the edit. With both ids
 * present, finishing saves through the presenter, whose result comes back via onDescriptionSaved
 * or onDescriptionSaveFailed. Without both ids, the text goes to the target controller's
 * DescriptionCallback.
 */
package geofence

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.enablePhoneLinks
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.list.showKeyboard
import app.navigation.BaseMvpFragment
import geofence.FragmentDescriptionBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.Controller

/**
 * T has to be both a Conductor Controller and a DescriptionCallback, so a target passed here can
 * become targetController and later receive the edited text.
 */
class GeoFenceDescriptionFragment<T>: BaseMvpFragment<GeoFenceActionsView, GeoFenceListPresenter>, GeoFenceActionsView where T:Controller, T:GeoFenceDescriptionFragment.DescriptionCallback
{
    private var geoFenceName = ""
    private var description = ""
    private var editMode = false
    private var geoFenceResourceId: Long? = null
    private var geoFenceId: Long? = null
    private var canMode = true
    private var argIsGroup = true

    private lateinit var binding: FragmentDescriptionBinding

    override fun onViewAttached(view: View)
    {
    }

    // The presenter is taken from the activity holder; results come back through the
    // GeoFenceActionsView methods below.
    override fun createPresenter(): GeoFenceListPresenter
    {
        val fragmentHolder = mainActivityHolder
        return fragmentHolder.geoFenceDescriptionPresenter()
    }

    constructor(
            geoFenceName: String,
            description: String,
            target: T?,
            editMode: Boolean = false,
            geoFenceResourceId: Long? = null,
            geoFenceId: Long? = null,
            canMode: Boolean = true,
            argIsGroup: Boolean = false): super()
    {
        setGeoFenceName(geoFenceName)
        setDescription(description)
        // setCanMode has to run before setEditMode, because setEditMode reads this.canMode. For
        // example, editMode = true with canMode = false leaves the editMode field false.
        setCanMode(canMode)
        setEditMode(editMode)
        setGeoFenceResourceId(geoFenceResourceId)
        setGeoFenceId(geoFenceId)
        setArgIsGroup(argIsGroup)
        target?.let {
            targetController = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View
    {
        binding = FragmentDescriptionBinding.inflate(inflater, container, false)

        //Контент описания может приходить в виде текста или в виде БОЛЬШОГО кода HTML, выбираем в зависимости от ситуации
        if (!editMode && description.contains("<") && description.contains(">"))
        {
            binding.descriptionWebView.loadData(description, "text/html", "UTF-8")
            binding.descriptionTextView.hide()
            binding.descriptionWebView.show()
        }
        else
        {
            binding.descriptionTextView.setText(description)
            binding.descriptionTextView.show()
            binding.descriptionTextView.enablePhoneLinks()
            binding.descriptionWebView.hide()
        }

        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.toolbar.title = this.geoFenceName

        if(editMode)
        {
            enterEditMode()
        }
        else
        {
            binding.descriptionTextView.isFocusable = false
            // Only with canMode does view mode show the button, with an edit icon. Otherwise this
            // code leaves the button as the layout defines it.
            if (canMode)
            {
                binding.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_edit, null))
                binding.doneImageButton.show()
            }
        }

        // One button serves as both "edit" and "done"; the current editMode decides which action a
        // click takes.
        binding.doneImageButton.setOnClickListener {

            if(editMode)
            {
                app.list.hideKeyboard(activity)

                // Both ids are needed to save through the presenter. The presenter then reports
                // back through onDescriptionSaved or onDescriptionSaveFailed, and each of those
                // goes back when its message action runs.
                if (geoFenceResourceId != null && geoFenceId != null)
                {
                    if(argIsGroup)
                    {
                        presenter.saveGroupDescription(geoFenceResourceId!!, geoFenceId!!, binding.descriptionTextView.text.toString())
                    }
                    else
                    {
                        presenter.saveGeoFenceDescription(geoFenceResourceId!!, geoFenceId!!, binding.descriptionTextView.text.toString())
                    }
                }
                else
                {
                    //Без id ресурса и id геозоны просто возвращаем обновленное описание вызывающему фрагменту
                    val description = binding.descriptionTextView.text.toString()
                    val fragmentTarget = targetController
                    if (fragmentTarget is DescriptionCallback)
                    {
                        (fragmentTarget as DescriptionCallback).onDescriptionUpdated(description)
                    }

                    // This branch goes back at once, because no presenter call is waiting for a
                    // result.
                    mainActivityHolder.navigator().goBack(this)
                }
            }
            else
            {
                enterEditMode()
            }
        }

        // Asking the parent not to intercept keeps an enclosing scroll container from taking the
        // gesture. Returning false still lets the text view handle the touch itself.
        binding.descriptionTextView.setOnTouchListener { view, _ ->
            view
                    .parent
                    .requestDisallowInterceptTouchEvent(true)
            false
        }

        binding.descriptionTextView.addTextChangedListener(
                object: TextWatcher
                {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?)
                    {
                        // The button is visible only while the text differs from the stored
                        // description. Typing the original text back hides the button again.
                        var editTextHasChanged = s != null && s.toString() != description
                        setViewsVisible(editTextHasChanged, binding.doneImageButton)
                    }
                }
        )

        return binding.root
    }

    override fun onDescriptionSaved()
    {
        val mainActivity = activity!! as MainActivity
        val successMsg = resources!!.getString(R.string.description_updated_successfully)
        // The success message's onHide closes the screen, so the user goes back only after the
        // message is dismissed.
        mainActivity.showSuccessMessageWithAction(successMsg, onHide = { mainActivityHolder.navigator().goBack(this) })
    }

    override fun onDescriptionSaveFailed()
    {
        val mainActivity = activity!! as MainActivity
        val largeErrorMsg = resources!!.getString(R.string.description_update_error)
        // A failed save also closes the screen once the error message hides; the edited text is
        // not kept.
        mainActivity.showCriticalMessage(largeErrorMsg, onHide = { mainActivityHolder.navigator().goBack(this) })
    }

    override fun showEmpty()
    {
        super.showEmpty()
    }

    override fun setLoadingVisible(visible: Boolean)
    {
    }

    override fun setErrorVisible(visible: Boolean)
    {
        super.setErrorVisible(visible)
    }

    // Each setter keeps its field and its args entry in step, so the Bundle constructor reads back
    // what was set here.
    private fun setDescription(description: String)
    {
        this.description = description
        args.putString(ARG_DESCRIPTION, description)
    }

    private fun setEditMode(editMode: Boolean)
    {
        // The field is gated by canMode, but args stores the requested value. The Bundle
        // constructor applies the same gate again, because it restores canMode first.
        this.editMode = editMode && this.canMode
        args.putBoolean(ARG_EDIT_MODE, editMode)
    }

    private fun setGeoFenceName(geoFenceName: String)
    {
        this.geoFenceName = geoFenceName
        args.putString(ARG_GEO_FENCE_NAME, geoFenceName)
    }

    private fun setArgIsGroup(argIsGroup: Boolean)
    {
        this.argIsGroup = argIsGroup
        args.putBoolean(ARG_IS_GROUP, argIsGroup)
    }

    private fun setCanMode(canMode: Boolean)
    {
        this.canMode = canMode
        args.putBoolean(ARG_CAN_MODE, canMode)
    }

    private fun setGeoFenceResourceId(geoFenceResourceId: Long?)
    {
        this.geoFenceResourceId = geoFenceResourceId
        // A null id is not written, so the Bundle constructor reads it back as null.
        geoFenceResourceId?.let { args.putLong(ARG_GEO_FENCE_RESOURCE_ID, it) }
    }

    private fun setGeoFenceId(geoFenceId: Long?)
    {
        this.geoFenceId = geoFenceId
        geoFenceId?.let { args.putLong(ARG_GEO_FENCE_ID, it) }
    }

    private fun enterEditMode()
    {
        // Even here the field stays false when canMode is false, because setEditMode applies the
        // same gate.
        setEditMode(true)
        binding.descriptionTextView.show()
        binding.descriptionWebView.hide()
        // Setting the stored text fires the watcher, if one is registered, with unchanged text.
        // That keeps the done button hidden until the user actually edits.
        binding.descriptionTextView.setText(this.description)
        binding.descriptionTextView.isFocusableInTouchMode = true
        showKeyboard(binding.descriptionTextView)

        // Posting delays moving the cursor to the end until the view has handled the new text.
        binding.descriptionTextView.post { binding.descriptionTextView.setSelection(binding.descriptionTextView.text.length) }
        binding.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_done, null))
        // The done icon stays hidden until the text changes; the watcher then shows it.
        binding.doneImageButton.hide()
    }


    // Restores the state from args in the same order as the main constructor: canMode before
    // editMode, then the ids. No target is given here, so any target has to come from the base
    // class.
    constructor(args: Bundle): super(args)
    {
        setDescription(args.getString(ARG_DESCRIPTION) ?: "")
        setGeoFenceName(args.getString(ARG_GEO_FENCE_NAME) ?: "")
        setCanMode(args.getBoolean(ARG_CAN_MODE))
        setEditMode(args.getBoolean(ARG_EDIT_MODE))
        // The -1L default is used only when the key exists but getLong cannot read a long from it;
        // a missing key gives null.
        setGeoFenceResourceId(if (args.containsKey(ARG_GEO_FENCE_RESOURCE_ID)) args.getLong(ARG_GEO_FENCE_RESOURCE_ID, -1L) else null)
        setGeoFenceId(if (args.containsKey(ARG_GEO_FENCE_ID)) args.getLong(ARG_GEO_FENCE_ID, -1L) else null)
        setArgIsGroup(args.getBoolean(ARG_IS_GROUP))

        //-1 означает, что id не были сохранены в аргументах
        if(geoFenceResourceId == -1L && geoFenceId == -1L)
        {
            // Only the pair where both ids equal -1 is cleared. A single -1 stays and still counts
            // as present when the done button checks for both ids.
            geoFenceResourceId = null
            geoFenceId = null
        }
    }

    // These are the args keys written by the setters and read by the Bundle constructor; renaming
    // one breaks restoring values saved under the old key.
    companion object {
        private const val ARG_DESCRIPTION = ".description"
        private const val ARG_GEO_FENCE_NAME = ".geo_fence_name"
        private const val ARG_EDIT_MODE = ".edit_mode"
        private const val ARG_GEO_FENCE_RESOURCE_ID = ".geo_fence_resource_id"
        private const val ARG_GEO_FENCE_ID = ".geo_fence_id"
        private const val ARG_CAN_MODE = ".can_mode"
        private const val ARG_IS_GROUP = ".arg_is_group"
    }

    interface DescriptionCallback
    {
        // Called with the edited text when the screen has no ids to save through the presenter;
        // the screen then goes back right away.
        fun onDescriptionUpdated(description: String)
    }
}
