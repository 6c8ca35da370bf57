/*
 * Exposes the what's-new source's item strings as a NameListSource name list.
 */
package app.whatsnew3

import app.gateway.NameListSource

class WhatsNewAdapter(private val whatsNewLocal: WhatsNewSource) : NameListSource {
    override fun getNames(): Array<String> {
        return whatsNewLocal.getItems()
    }
}
