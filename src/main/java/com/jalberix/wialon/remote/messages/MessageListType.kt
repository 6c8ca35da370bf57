/*
 * Carries the generic List<MessageModel> type at runtime for Gson deserialization.
 */
package com.jalberix.wialon.remote.messages

import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.MessageModel

class MessageListType : TypeToken<List<MessageModel>>()
