/*
 * A card-styled search box that builds a horizontal row, inflates the search layout into it and
 * wires an edit field to a clear button. Each text change goes through SearchTextWatcher, which
 * hands the current string to the registered query listener and then shows the clear button only
 * while the text is non-empty. Clearing by the button or by resetSearch empties the field, which
 * runs the same watcher path, so the listener also receives an empty query.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import app.list.inflate
import app.list.setViewsVisible
import app.styleable.ifNotNull
import com.jalberix.wialon_local_1504.R

class SearchView(
		context: Context, attrs: AttributeSet?, defStyleAttr: Int)
	: CardView(context, attrs, defStyleAttr) {

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	interface SearchQueryListener {
		fun onQueryChanged(query: String)
	}

	private var queryListener: SearchQueryListener? = null
	private lateinit var searchEditText: EditText
	private lateinit var clearImageButton: ImageButton

	/**
	 * Running initViews here assigns both lateinit fields before any public method can reach them.
	 */
	init {
		initViews()
	}

	private fun initViews() {
		val rootLayout = LinearLayout(context).apply {
			orientation = LinearLayout.HORIZONTAL
			gravity = Gravity.CENTER_VERTICAL
		}
		rootLayout.inflate(R.layout.view_search_view, true)
		addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		rootLayout.setBackgroundResource(R.color.overlay_default)

		// A missing id in the inflated layout fails here with a crash at construction.
		searchEditText = rootLayout.findViewById<EditText>(R.id.searchEditText)!!
		searchEditText.addTextChangedListener(SearchTextWatcher())

		clearImageButton = rootLayout.findViewById<ImageButton>(R.id.clearImageButton)!!
		clearImageButton.setOnClickListener { onClearClick(it) }
		// Hidden at start because the field begins empty; afterTextChanged controls it from the
		// first edit on.
		setViewsVisible(false, clearImageButton)
	}

	private fun onClearClick(view: View) {
		searchEditText.setText("")
		// The view passed in is the clear button itself, from the click listener.
		setViewsVisible(false, view)
	}

	fun resetSearch() {
		searchEditText.setText("")
		// Unlike the clear button's click, resetSearch also drops focus from the field.
		searchEditText.clearFocus()
		setViewsVisible(false, clearImageButton)
	}

	fun getText(): String {
		return searchEditText.text.toString()
	}

	fun setText(text: String) {
		searchEditText.setText(text)
	}

	fun setHint(hint: String) {
		searchEditText.hint = hint
	}

	fun setOnSearchFocusChangeListener(focusChangeListener: OnFocusChangeListener) {
		// The field keeps one focus listener, so each call replaces the previous one.
		searchEditText.onFocusChangeListener = focusChangeListener
	}

	fun setOnSearchQueryListener(searchListener: SearchQueryListener) {
		queryListener = searchListener
	}

	private inner class SearchTextWatcher : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			// With no listener set, edits still update the clear button but report no query.
			ifNotNull(queryListener) {
				it.onQueryChanged(s.toString())
			}
		}

		override fun afterTextChanged(s: Editable) {
			setViewsVisible(s.isNotEmpty(), clearImageButton)
		}
	}

}
