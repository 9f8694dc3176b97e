package net.midemex.response.generic

class ParametrosResponse(val parametrosResult: List<ParametroModel>)

/** One app parameter: its name and value. */
class ParametroModel(val dsNome: String, val dsValor: String?)
