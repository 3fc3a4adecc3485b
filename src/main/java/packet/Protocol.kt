package packet

/**
 * IP protocol of a session; the value is the IP header's protocol number.
 */
enum class Protocol(val value: Int) {
    NONE(0),
    ICMP(1),
    TCP(6),
    UDP(17);

    companion object {
        fun of(value: Int): Protocol = values().firstOrNull { it.value == value } ?: NONE
    }
}
