package net.midemex.enums

/** Whether ride details show the driver's phone (parameter telefone_motorista: "S" / "N"). */
enum class DriverPhoneVisibility(val value: String) {
    SHOW("S"), HIDE("N");

    companion object {
        fun fromValue(value: String) = values().firstOrNull { it.value.equals(value, true) } ?: HIDE
    }
}
