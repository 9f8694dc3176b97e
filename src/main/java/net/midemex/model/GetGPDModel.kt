/*
 * Simple XML binding for a data element that describes one place. Every child is optional and
 * unknown children are ignored, so missing values stay empty strings.
 */
package net.midemex.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** The repository's getDetails answer: one place's address and coordinates. */
@Root(name = "data", strict = false)
class GetGPDModel {
    @field:Element(required = false) var status: String = ""
    @field:Element(required = false) var dsPlace: String = ""
    @field:Element(required = false) var dsEndereco: String = ""
    @field:Element(required = false) var nrNumero: String = ""
    @field:Element(required = false) var dsBairro: String = ""
    @field:Element(required = false) var dsCidade: String = ""
    @field:Element(required = false) var dsEstado: String = ""
    @field:Element(required = false) var nrCep: String = ""
    @field:Element(required = false) var nrLatitude: String = ""
    @field:Element(required = false) var nrLongitude: String = ""
    @field:Element(required = false) var cdOrigem: String = ""
}
