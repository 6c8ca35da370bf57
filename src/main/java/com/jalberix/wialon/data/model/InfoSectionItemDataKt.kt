/*
 * Converts info-section items between domain and data form, one at a time or a whole collection,
 * copying type, isOpen and isVisible unchanged.
 */
@file:JvmName("InfoSectionItemDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.InfoSectionItem

/**
 * The result keeps the order in which the collection is iterated.
 */
fun Collection<InfoSectionItem>.toData(): List<InfoSectionItemData> = map { it.toData() }

fun Collection<InfoSectionItemData>.toDomain(): List<InfoSectionItem> = map { it.toDomain() }

fun InfoSectionItem.toData(): InfoSectionItemData = InfoSectionItemData(type, isOpen, isVisible)

fun InfoSectionItemData.toDomain(): InfoSectionItem = InfoSectionItem(type, isOpen, isVisible)
