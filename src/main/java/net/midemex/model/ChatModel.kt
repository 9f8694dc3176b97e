package net.midemex.model

import java.io.Serializable

/** One chat message; mine marks the ones the passenger sent. */
class ChatModel(val from: String, val message: String, val mine: Boolean = false, val date: Long = System.currentTimeMillis()) : Serializable
