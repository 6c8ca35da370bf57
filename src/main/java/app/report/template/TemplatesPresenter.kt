package app.report.template

import app.failure.Failure
import app.list.rangeLabel
import app.mapping.toTemplateModels
import app.mvp.BasePresenter
import app.reports.interactor.GetReportTemplatesUseCase
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.reports.Template

/**
 * Loads every report template (sorted by name by the use case) for the template picker. The
 * picker marks the selected template itself; a failed load shows the error state.
 */
class TemplatesPresenter(
    private val getTemplates: GetReportTemplatesUseCase,
    private val postAnalyticsEvent: PostAnalyticsEvent
) : BasePresenter<TemplateListView>(), TemplateListPresenter {

    override fun loadTemplates(template: TemplateModel?) {
        getTemplates.execute { result ->
            result.fold(
                { ifViewAttached { view -> view.showError() } },
                { templates ->
                    ifViewAttached { view -> view.showTemplates(toTemplateModels(templates as List<Template>)) }
                }
            )
        }
    }

    /**
     * Posts the search event with the rangeLabel of the number of templates, never the raw count.
     */
    override fun onItemTypeSelected(adapterPosition: Int) {
        postAnalyticsEvent
            .withEvent(AnalyticsEvent("search", "templates", rangeLabel(adapterPosition)))
            .execute(this::onSearchTracked)
    }

    private fun onSearchTracked(result: Either<Failure, Unit>) {
    }
}
