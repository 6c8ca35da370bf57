/*
 * Shows a searchable list of report templates, marks the currently selected one with a check, and
 * hands the user's choice back to the target controller before popping itself. Both a fresh and a
 * restored view state ask the presenter to load templates for the current selection, and
 * showTemplates or showError route the result into the adapter and the no-templates text. The
 * adapter's filtered count drives that same text, so a search with no matches looks like an empty
 * load. The binding exists only after onCreateView, so the view-updating methods return early
 * while there is no view.
 */
package app.report.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.FilterableAdapter
import app.list.ItemBinder
import app.list.hide
import app.list.setInvisible
import app.list.show
import app.navigation.ViewStateFragment
import app.ui.binding.ReportsTemplatesBinding
import app.ui.binding.TemplateItemBinding
import com.jalberix.wialon.presentation.support.views.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bluelinelabs.conductor.Controller

/**
 * T must be both a Conductor Controller and a TemplateChangeListener, so the listener passed in
 * can serve as the target controller that receives the choice.
 */
class TemplatePickerFragment<T> :
        ViewStateFragment<TemplateListView, TemplateListPresenter, StateSaver>,
        TemplateListView
        where T : Controller, T : TemplatePickerFragment.TemplateChangeListener {

    private lateinit var binding: ReportsTemplatesBinding
    private val adapter = TemplateAdapter()
    private var selectedTemplate: TemplateModel? = null
    private var selectedItem: ItemModel? = null

    // number of templates last received from the presenter
    private var itemCount: Int = 0

    // Both selections go into args so that the Bundle constructor can rebuild the fragment; the
    // target controller lets selectTemplate reach the listener later.
    constructor(
            selectedTemplate: TemplateModel?,
            selectedItem: ItemModel?,
            listener: T
    ) : super() {
        this.selectedTemplate = selectedTemplate
        this.selectedItem = selectedItem

        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putParcelable("selectedItem", selectedItem)

        setTargetController(listener)
    }

    // Reads back only the template; selectedItem keeps its null default on this path.
    constructor(args: Bundle) : super(args) {
        selectedTemplate = args.getParcelable<TemplateModel>("selectedTemplate")
    }

    override fun showEmpty() {
        view ?: return // no view to update
        binding.noTemplatesTextView.show()
    }

    // A null or empty list clears the adapter through showError and resets itemCount to 0; a list
    // of 3 templates replaces the items and sets itemCount to 3.
    override fun showTemplates(list: List<TemplateModel>?) {
        if (list.isNullOrEmpty()) {
            showError()
            // itemCount is updated even when showError returned early for lack of a view.
            itemCount = 0
        } else {
            adapter.replaceItems(list)
            itemCount = list.size
            hideEmptyState()
        }
    }

    override fun showError() {
        view ?: return // no view to update
        adapter.replaceItems(emptyList())
        binding.noTemplatesTextView.show()
    }

    fun hideEmptyState() {
        view ?: return // no view to update
        binding.noTemplatesTextView.hide()
    }

    // Reloading on restore as well as on a new state passes the current selection, so the check
    // mark matches it after recreation.
    override fun onViewStateInstanceRestored(loading: Boolean) {
        presenter.loadTemplates(selectedTemplate)
    }

    override fun onNewViewStateInstance() {
        presenter.loadTemplates(selectedTemplate)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            bundle: Bundle?
    ): View {
        binding = ReportsTemplatesBinding.inflate(inflater, container, false).apply {
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            val recycler = recyclerView
            with(recycler) {
                setHasFixedSize(true)
                // Recycled views of view type 0 are kept with no cap.
                recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
                layoutManager = LinearLayoutManager(root.context)
                adapter = this@TemplatePickerFragment.adapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Any scroll state change, including settling to idle, hides the keyboard.
                        hideKeyboardIfShown()
                    }
                })
            }
            templatesSearchView.setOnSearchQueryListener(object :
                    SearchView.SearchQueryListener {
                override fun onQueryChanged(query: String) {
                    // Every change to the query text filters the list again.
                    adapter.filter.filter(query)
                }
            })

            templatesSearchView.setOnSearchFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Only gaining focus reports the count of the last loaded list, not the
                    // filtered count.
                    presenter.onItemTypeSelected(itemCount)
                }
            }

            // System bar insets become the root's top and bottom margins, for example a top inset
            // of 24 px gives a topMargin of 24; returning CONSUMED stops the children from getting
            // them as well.
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                params.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                WindowInsetsCompat.CONSUMED
            }
        }
        return binding.root
    }

    override fun createPresenter(): TemplateListPresenter = mainActivityHolder.createTemplateListPresenter()
    override fun createViewState(): StateSaver = StateSaver()

    inner class TemplateAdapter : FilterableAdapter<TemplateAdapter.TemplateViewHolder, TemplateModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val binding = TemplateItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
            return TemplateViewHolder(binding)
        }

        override fun notifyFilteredCount(count: Int) {
            updateEmptyState(count)
        }

        inner class TemplateViewHolder(
                private val itemBinding: TemplateItemBinding
        ) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<TemplateModel> {
            lateinit var template: TemplateModel

            init {
                itemBinding.root.setOnClickListener { selectTemplate(template) }
            }

            /**
             * The check shows only when id, name and resourceId all equal the selected template's;
             * no selection or any mismatch leaves it invisible.
             */
            override fun bind(template: TemplateModel, position: Int) {
                this.template = template
                val imageView = itemBinding.checkImageView

                when {
                    selectedTemplate == null -> imageView.setInvisible()
                    template.id != selectedTemplate?.id -> imageView.setInvisible()
                    template.name != selectedTemplate?.name -> imageView.setInvisible()
                    template.resourceId == selectedTemplate?.resourceId -> imageView.show()
                    else -> imageView.setInvisible()
                }

                itemBinding.templateTextView.text = template.name
            }
        }

        fun updateEmptyState(count: Int) {
            view ?: return // no view to update
            // Every filter result scrolls back to the first row before the empty text is updated.
            binding.recyclerView.scrollToPosition(0)
            // Zero filtered matches shows the no-templates text.
            if (count != 0) {
                hideEmptyState()
            } else {
                showEmpty()
            }
        }

        // The selection is stored first, then the keyboard is hidden and the listener is told,
        // with updated set to true, before the picker pops itself; notifyDataSetChanged then
        // rebinds the rows so the check moves to the new choice.
        fun selectTemplate(template: TemplateModel) {
            selectedTemplate = template
            hideKeyboardIfShown()
            (targetController as? TemplateChangeListener)?.onTemplateChanged(template, updated = true)
            router.popController(this@TemplatePickerFragment)
            notifyDataSetChanged()
        }
    }

    interface TemplateChangeListener {
        /**
         * updated defaults to false, but this picker always passes true.
         */
        fun onTemplateChanged(template: TemplateModel, updated: Boolean = false)
    }
}
