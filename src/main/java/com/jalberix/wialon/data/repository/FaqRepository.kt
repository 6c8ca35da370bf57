package com.jalberix.wialon.data.repository

import android.content.Context
import app.gateway.FaqSource
import com.google.gson.Gson
import com.jalberix.wialon.domain.entities.Faq
import com.jalberix.wialon_local_1504.R

/**
 * The questions and answers of the FAQ screen, shipped with the app as a JSON list in
 * res/raw/login_faq.json (objects with id, text_id, q and a). The file is read once, on the first
 * call; the map keeps the file's order.
 */
class FaqRepository(private val context: Context) : FaqSource {

    private val fromFile: Map<Int, Faq> by lazy {
        val json = context.resources.openRawResource(R.raw.login_faq).bufferedReader().use { it.readText() }
        val list: List<Faq> = Gson().fromJson(json, FaqListTypeToken().type) ?: emptyList()
        list.associateByTo(LinkedHashMap()) { it.id }
    }

    override fun getFaqs(): Map<Int, Faq> = fromFile
}
