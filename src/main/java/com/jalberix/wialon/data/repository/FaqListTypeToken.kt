/*
 * Gson type token that lets a JSON array deserialize to List<Faq>.
 */
package com.jalberix.wialon.data.repository

import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.domain.entities.Faq

class FaqListTypeToken: TypeToken<List<Faq>>()
