package net.midemex.model

/** A ride category offered for the chosen route; tipoVeiculo is a VehicleType type ("1" car). */
class Category(val cdCategoria: Int, val dsCategoria: String, val tipoVeiculo: String = "1")
