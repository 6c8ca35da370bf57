/*
 * Holds three optional strings that Gson fills from a registered event's "p" object. Each stays
 * null when its key is absent.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.annotations.SerializedName

class P(

    @SerializedName("avl_trigger_type")
    var avlTriggerType: String? = null,

    @SerializedName("expression")
    var expression: String? = null,

    @SerializedName("executed_branch")
    var executedBranch: String? = null
)
