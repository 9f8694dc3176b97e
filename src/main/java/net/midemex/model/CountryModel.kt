package net.midemex.model

/** A country the backend serves: its two-letter code and its phone code. */
class CountryModel(val dsSigla: String, val cdPais: String)
