package app.typography.font

/**
 * Values are bit flags: bit 0x01 enables weight synthesis and bit 0x02 enables style synthesis.
 * All uses 0xFFFF, so it sets both bits.
 */
inline class FontSynthesis private constructor(private val value: Int) {
    companion object {
        /**
         * [None] disables both weight and style synthetic fallback for the text.
         */
        val None: FontSynthesis = FontSynthesis(0)

        /**
         * [Weight] enables synthetic fallback of font weight when the given font cannot
         * represent requested weight. If it can, that font is used as-is.
         */
        val Weight: FontSynthesis = FontSynthesis(1)

        /**
         * [Style] enables synthetic fallback of font style, such as [FontStyle.Italic], if
         * the font currently used cannot represent the requested [FontStyle].
         */
        val Style: FontSynthesis = FontSynthesis(2)

        /**
         * [All] enables all types of synthesis for the text.
         */
        val All: FontSynthesis = FontSynthesis(0xFFFF)
    }

    /**
     * Whether [Weight] synthetic fallback is enabled for the text.
     */
    val synthesizesWeight: Boolean get() = (value and 0x01) > 0

    /**
     * Whether [Style] synthetic fallback is enabled for the text.
     */
    val synthesizesStyle: Boolean get() = (value and 0x02) > 0

    /**
     * Only the four exact constants get a name. Any other value, such as 3 with both low bits set,
     * prints "Invalid".
     */
    override fun toString(): String {
        return when (value) {
            0 -> "None"
            1 -> "Weight"
            2 -> "Style"
            0xFFFF -> "All"
            else -> "Invalid"
        }
    }
}
