package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.list.dpToPx
import com.jalberix.wialon_local_1504.R

/**
 * Search field whose own visibility can depend on how many items the list holds. Its query is
 * reported on every text change.
 */
class SearchBarView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	private val rootLayout: LinearLayout
	private val searchFieldWrapper: RelativeLayout
	private val searchField: EditText
	private val clearSearchField: ImageView

	private var focusChangeListener: OnFocusChangeListener? = null
	private var searchQueryListener: SearchQueryListener? = null

	/** Минимальное количество элементов в списке, начиная с которого поиск будет отображаться */
	private var minItemsToShow: Int? = null

	/** Количество элементов в текущем списке */
	private var itemsCount: Int? = null

	init {
		val view = LayoutInflater.from(context).inflate(R.layout.view_search_bar, this, true)
		rootLayout = view.findViewById<LinearLayout>(R.id.root)!!
		searchFieldWrapper = view.findViewById<RelativeLayout>(R.id.searchFieldWrapper)!!
		searchField = view.findViewById<EditText>(R.id.searchField)!!
		clearSearchField = view.findViewById<ImageView>(R.id.clearSearchField)!!

		searchField.also {
			// The field does not save or restore its own text, so after recreation it starts empty
			// and the clear icon matches it.
			it.isSaveEnabled = false
			it.addTextChangedListener(SearchTextWatcher())
			// This wrapper reads focusChangeListener on each event, so a listener set later still
			// receives focus changes.
			it.onFocusChangeListener = OnFocusChangeListener { nextView, hasFocus ->
				focusChangeListener?.onFocusChange(nextView, hasFocus)
			}
		}

		clearSearchField.setOnClickListener {
			searchField.setText("")
		}

		// Attributes are read by position in R.styleable.SearchBarView.
		val attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchBarView, defStyleAttr, 0)
		try {
			// A missing attribute leaves minItemsToShow null, which keeps the bar always visible.
			val minItemsToShow = if (attributes.hasValue(4)) attributes.getInt(4, 0) else null
			val searchFieldHint = attributes.getString(8)
			val clearSearchIcon = attributes.getResourceId(6, 0)
			val searchFieldBackground = attributes.getResourceId(5, 0)
			// Defaults are a height of 44dp, side margins of 16dp and top and bottom margins of
			// 6dp.
			val searchFieldHeight = attributes.getDimensionPixelSize(7, dpToPx(44f))
			val searchFieldMarginStart = attributes.getDimensionPixelSize(2, dpToPx(16f))
			val searchFieldMarginEnd = attributes.getDimensionPixelSize(1, dpToPx(16f))
			val searchFieldMarginTop = attributes.getDimensionPixelSize(3, dpToPx(6f))
			val searchFieldMarginBottom = attributes.getDimensionPixelSize(0, dpToPx(6f))

			// This must be set before updateVisibilityByItemsCount runs below.
			this.minItemsToShow = minItemsToShow
			setSearchFieldHint(searchFieldHint)
			setSearchFieldClearIcon(clearSearchIcon)
			setSearchFieldBackground(searchFieldBackground)
			setSearchFieldHeight(searchFieldHeight)
			setSearchFieldMargins(searchFieldMarginStart, searchFieldMarginEnd, searchFieldMarginTop, searchFieldMarginBottom)
		} finally {
			// Recycling in finally returns the array even if a setter throws.
			attributes.recycle()
		}

		updateVisibilityByItemsCount()
		updateClearIconVisibility(searchField.text)
		setupEditorActionListener(view)
	}

	fun setOnSearchFocusChangeListener(focusChangeListener: OnFocusChangeListener?) {
		this.focusChangeListener = focusChangeListener
	}

	fun setOnSearchQueryListener(searchListener: SearchQueryListener?) {
		this.searchQueryListener = searchListener
	}

	/**
	 * Очистить поле поиска
	 */
	fun clearSearch() {
		searchField.also {
			// Setting the text fires the watcher, so listeners receive an empty query.
			it.clearFocus()
			it.setText("")
		}
		updateClearIconVisibility(searchField.text)
	}

	/**
	 * Изменить отступы поля поиска
	 *
	 * @param start  значение отступа слева
	 * @param end    значение отступа справа
	 * @param top    значение отступа сверху
	 * @param bottom значение отступа снизу
	 */
	fun setSearchFieldMargins(start: Int, end: Int, top: Int, bottom: Int) {
		// This cast throws unless the wrapper's parent gives it MarginLayoutParams.
		val params: MarginLayoutParams = searchFieldWrapper.layoutParams as MarginLayoutParams
		params.setMarginStart(start)
		params.setMarginEnd(end)
		params.topMargin = top
		params.bottomMargin = bottom
		searchFieldWrapper.layoutParams = params
	}

	/** Задать количество элементов в списке */
	fun setItemsCount(itemsCount: Int) {
		this.itemsCount = itemsCount
		updateVisibilityByItemsCount()
	}

	/**
	 * Задать минимальное количество элементов в списке, начиная с которого поиск будет отображаться
	 *
	 * @param minItemsToShow минимальное количество элементов
	 */
	fun setMinItemsToShow(minItemsToShow: Int?) {
		this.minItemsToShow = minItemsToShow
		updateVisibilityByItemsCount()
	}

	/**
	 * Задать фон поля поиска
	 *
	 * @param searchFieldBackground значение из *R.drawable* *file*, который будет использован как фон поля поиска
	 */
	fun setSearchFieldBackground(@DrawableRes searchFieldBackground: Int?) {
		// A null or 0 value falls back to the default. getResourceId returns 0 when the attribute
		// is absent.
		val backgroundRes = if (searchFieldBackground != null && searchFieldBackground != 0) {
			searchFieldBackground
		} else {
			fieldBackgroundRes
		}

		searchField.setBackgroundResource(backgroundRes)
	}

	/**
	 * Задать иконку сброса поиска
	 *
	 * @param clearSearchIcon значение из *R.drawable* *file*, который будет использован как иконка сброса поиска
	 */
	fun setSearchFieldClearIcon(@DrawableRes clearSearchIcon: Int?) {
		val iconRes = if (clearSearchIcon != null && clearSearchIcon != 0) {
			clearSearchIcon
		} else {
			clearIconRes
		}

		clearSearchField.setImageResource(iconRes)
	}

	/**
	 * Задать высоту поля поиска
	 *
	 * @param height высота поля поиска
	 */
	fun setSearchFieldHeight(height: Int) {
		val params: ViewGroup.LayoutParams = searchField.layoutParams
		params.height = height
		searchField.layoutParams = params
	}

	/**
	 * Задать строку, которая будет отображена при пустом поле поиска
	 *
	 * @param searchFieldHint CharSequence, которая будет использована в качестве строки
	 */
	fun setSearchFieldHint(searchFieldHint: CharSequence?) {
		// A null hint falls back to the default search string.
		searchField.hint = searchFieldHint ?: context.getString(searchHintRes)
	}

	/**
	 * Необходим для скрытия клавиатуры по нажатию кнопки «Готово» или Enter
	 */
	private fun setupEditorActionListener(rootLayout: View) {
		// The listener uses the passed view's window token to hide the keyboard.
		searchField.setOnEditorActionListener { view, actionId, event ->
			val editorActionEvent = actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP

			if (editorActionEvent) {
				val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.hideSoftInputFromWindow(rootLayout.windowToken, 0)
			}

			// Returning true consumes the action. Other actions are passed on.
			return@setOnEditorActionListener editorActionEvent
		}
	}

	/**
	 * Обновить видимость иконки сброса поиска
	 */
	private fun updateClearIconVisibility(searchFieldText: CharSequence?) {
		clearSearchField.visibility = if (searchFieldText.isNullOrEmpty()) GONE else VISIBLE
	}

	/**
	 * Обновить видимость поиска
	 */
	private fun updateVisibilityByItemsCount() {
		// Local copies let the nullable vars be smart cast.
		val minToShow = minItemsToShow
		if (minToShow != null) {
			val itemsCount = itemsCount

			if (itemsCount != null) {
				// With minItemsToShow 5, 4 items hide the bar and 5 show it. An unknown count
				// hides it.
				this@SearchBarView.visibility = if (itemsCount >= minToShow) VISIBLE else GONE
			} else {
				this@SearchBarView.visibility = GONE
			}
		} else {
			this@SearchBarView.visibility = VISIBLE
		}
	}

	interface SearchQueryListener {
		/**
		 * Состояние строки поиска изменилось
		 *
		 * @param query текущая строка поиска
		 */
		fun onQueryChanged(query: String)
	}

	private inner class SearchTextWatcher : TextWatcher {

		override fun afterTextChanged(s: Editable) {
			updateClearIconVisibility(s)
		}

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			// Every change is reported, including programmatic ones from clearSearch and the clear
			// icon.
			searchQueryListener?.onQueryChanged(s.toString())
		}

		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
		}
	}

	companion object {
		@StringRes
		private val searchHintRes = R.string.search

		@DrawableRes
		private val clearIconRes = R.drawable.ic_close

		@DrawableRes
		private val fieldBackgroundRes = R.drawable.background_search_field_outlined
	}
}
