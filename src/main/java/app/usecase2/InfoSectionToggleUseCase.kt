/*
 * Changes one entry of the session's info-section list and saves the whole list back. Configure it
 * first: setTypeAndOpen picks an entry by type and changes only its open state, while
 * setInfoSection replaces the entry whose type matches the given item. Once a type is set it takes
 * priority, because neither setter clears the other's fields.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.InfoSectionItem

class InfoSectionToggleUseCase(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var infoSection: InfoSectionItem? = null
    private var sectionType: String? = null
    private var isOpen: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val infoSections = sessionRepository.getInfoSections().toMutableList()

        if (sectionType != null) {
            val index = infoSections.indexOfFirst { it.type == sectionType }
            // With no matching type, indexOfFirst gives -1, getOrNull gives null and the assertion
            // below throws, so the type must already be in the list.
            val section = infoSections.getOrNull(index)
            section?.isOpen = isOpen!!
            infoSections[index] = section!!
            sessionRepository.setInfoSections(infoSections)
            return EitherFactory.toRight(Unit)
        } else {
            // Needs setInfoSection first; an item whose type is absent gives index -1, and the
            // assignment throws.
            val index = infoSections.indexOfFirst { it.type == infoSection!!.type }
            infoSections[index] = infoSection!!
            sessionRepository.setInfoSections(infoSections)
            return EitherFactory.toRight(Unit)
        }
    }

    fun setTypeAndOpen(type: String, isOpen: Boolean): InfoSectionToggleUseCase {
        this.sectionType = type
        this.isOpen = isOpen
        return this
    }

    fun setInfoSection(infoSection: InfoSectionItem): InfoSectionToggleUseCase {
        this.infoSection = infoSection
        return this
    }

}
