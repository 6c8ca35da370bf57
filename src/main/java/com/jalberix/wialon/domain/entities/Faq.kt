/*
 * Holds one question and answer under numeric and text ids.
 */
package com.jalberix.wialon.domain.entities

data class Faq(
    val id : Int,
    val text_id: String,
    val q: String,
    val a: String
) {

    companion object {
        const val OTHER_PROBLEM_ID = -1
    }
}
