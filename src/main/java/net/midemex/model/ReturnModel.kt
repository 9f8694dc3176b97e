package net.midemex.model

/** What a service hands to its caller's callback: success, a message and optional data. */
class ReturnModel(
    val success: Boolean,
    val message: String,
    val data: String = "",
    val extra: String = "",
    val dataList: List<Any> = listOf()
)
