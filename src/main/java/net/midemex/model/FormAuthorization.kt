package net.midemex.model

/** One field of the classificator form with the value chosen or typed for it. */
class FormAuthorization : FieldsClassificatorModel() {
    var metadata: String? = null
}
