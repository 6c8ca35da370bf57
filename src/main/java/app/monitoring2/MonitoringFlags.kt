/*
 * Holds fixed integer masks and flag values as read-only properties of one object, with no methods
 * and no changing state.
 */
package app.monitoring2

object MonitoringFlags {

    val colorMask: Int = 0xFF0000
    val typeMaskPrimary: Int = 0x3000000
    val typeMaskSecondary: Int = 0x3000000
    val highBitFlag: Int = 0x8000000
    /**
     * The mode values rise in steps of 0x10000, from 0x10000 up to 0xC0000 for modeTwelve, so each
     * one fits inside the bits that colorMask covers.
     */
    val modeOne: Int = 0x10000
    val modeTwo: Int = 0x20000
    val modeThree: Int = 0x30000
    val modeFour: Int = 0x40000
    val modeFive: Int = 0x50000
    val modeSix: Int = 0x60000
    val modeSeven: Int = 0x70000
    val modeEight: Int = 0x80000
    val modeNine: Int = 0x90000
    val modeTen: Int = 0xA0000
    val modeEleven: Int = 0xB0000
    val modeTwelve: Int = 0xC0000
    val groupOneFlag: Int = 0x200000
    val groupTwoFlag: Int = 0x200000
    /**
     * From here each flag adds one more 0x10000 step to 0x200000, reaching 0x290000 for
     * groupElevenFlag.
     */
    val groupThreeFlag: Int = 0x210000
    val groupFourFlag: Int = 0x220000
    val groupFiveFlag: Int = 0x230000
    val groupSixFlag: Int = 0x240000
    val groupSevenFlag: Int = 0x250000
    val groupEightFlag: Int = 0x260000
    val groupNineFlag: Int = 0x270000
    val groupTenFlag: Int = 0x280000
    val groupElevenFlag: Int = 0x290000
}
