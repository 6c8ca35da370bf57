/*
 * Converts report execution properties between the domain and data models by passing the same five
 * values positionally in the same order. The three leading values are all Long, so if the
 * parameter order of either constructor changes, the compiler will not catch it and ids would be
 * silently swapped. JvmName exposes these functions to Java as ReportExecutionPropertiesDataKt.
 */
@file:JvmName("ReportExecutionPropertiesDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain

fun ReportExecutionPropertiesDomain.toDataModel(): ReportExecutionPropertiesData =
        ReportExecutionPropertiesData(this.reportTemplateId, this.reportTemplateResourceId, this.itemId,
                this.itemResourceId, this.reportOrientation)

fun ReportExecutionPropertiesData.toDomainModel(): ReportExecutionPropertiesDomain =
        ReportExecutionPropertiesDomain(this.reportTemplateId, this.reportTemplateResourceId, this.itemId,
                this.itemResourceId, this.reportOrientation)
