/*
 * Decides whether a typeface needs synthetic bold or italic and, if so, builds one through
 * TypefaceSynthesizer. A value that is not a platform Typeface is returned unchanged.
 */
package app.typography.font

import android.graphics.Typeface

fun FontSynthesis.applySynthesis(
    typeface: Any,
    font: Font,
    fontWeight: FontWeight,
    fontStyle: FontStyle
): Any {
    if (typeface !is Typeface) return typeface

    val needSynthesisStyle = synthesizesStyle && fontStyle != font.style

    // Weight is synthesized only upward across the bold threshold, for example bold requested from
    // a regular font. A lighter request does not trigger it.
    val requestSynthesizeWeight = synthesizesWeight &&
            font.weight != fontWeight &&
            fontWeight >= FontWeight.BoldThreshold &&
            font.weight < FontWeight.BoldThreshold

    if (needSynthesisStyle || requestSynthesizeWeight) {
        val weight = if (requestSynthesizeWeight) {
            fontWeight.weight
        } else {
            font.weight.weight
        }
        val italic = if (needSynthesisStyle) {
            fontStyle == FontStyle.Italic
        } else {
            font.style == FontStyle.Italic
        }
        return TypefaceSynthesizer.create(typeface, weight, italic)
    }
    return typeface
}
