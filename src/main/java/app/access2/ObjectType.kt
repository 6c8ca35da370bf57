/*
 * Gives each object type a string name and an integer id, skipping id 4.
 */
package app.access2

enum class ObjectType(val typeName: String, val id: Int) {
    USER("user", 1),
    AVL_UNIT("avl_unit", 2),
    AVL_RESOURCE("avl_resource", 3),
    AVL_UNIT_GROUP("avl_unit_group", 5),
    AVL_HARDWARE("avl_hw", 6)
}
