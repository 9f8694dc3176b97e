package net.midemex.enums

/** The field format of a classificator (cdTipoCampoFormatoN). */
enum class ClassificatorFormat(val type: Int) {
    TEXT(1), ADDRESS(2)
}
