package app.mapping

import com.jalberix.wialon.domain.entities.Item
import app.model.ItemModel

/**
 * Transforms domain item collection into [ItemModel] list
 */
fun Collection<Item>.toModelItems(): List<ItemModel> = map { it.toModelItem() }

/**
 * Transforms domain [Item] into [ItemModel]
 */
fun Item.toModelItem(): ItemModel {
    return ItemModel(id, name, iconUrl, isGroup, unitsIds)
}

/**
 * Transforms [ItemModel] list into domain [Item] list
 */
fun List<ItemModel>.toDomainItems(): List<Item> = map { it.toDomainItem() }

/**
 * Transforms [ItemModel] into domain [Item]
 */
fun ItemModel.toDomainItem(): Item {
    return Item(id, name, iconUrl, isGroup, unitsIds)
}
