/*
 * Builds the app's typography from Material's defaults, changing only the font family and, for
 * some roles, the weight, so sizes, line heights and letter spacing stay Material's.
 */
package com.ixverix.bingobuddy.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.R

/** The display face: titles, ball numbers and big labels. */
val lilitaOne = FontFamily(Font(R.font.lilita_one))

/** The body face: everything else. */
val nunito = FontFamily(Font(R.font.nunito))

/** Material's text roles, in the app's two faces. */
val bingoTypography = Typography().run {
    // Display, headline and titleLarge roles take lilitaOne at Material's default weight;
    // titleMedium and titleSmall and every label role switch to nunito forced to Bold, while body
    // roles keep nunito at the default weight.
    copy(
        displayLarge = displayLarge.copy(fontFamily = lilitaOne),
        displayMedium = displayMedium.copy(fontFamily = lilitaOne),
        displaySmall = displaySmall.copy(fontFamily = lilitaOne),
        headlineLarge = headlineLarge.copy(fontFamily = lilitaOne),
        headlineMedium = headlineMedium.copy(fontFamily = lilitaOne),
        headlineSmall = headlineSmall.copy(fontFamily = lilitaOne),
        titleLarge = titleLarge.copy(fontFamily = lilitaOne),
        titleMedium = titleMedium.copy(fontFamily = nunito, fontWeight = FontWeight.Bold),
        titleSmall = titleSmall.copy(fontFamily = nunito, fontWeight = FontWeight.Bold),
        bodyLarge = bodyLarge.copy(fontFamily = nunito),
        bodyMedium = bodyMedium.copy(fontFamily = nunito),
        bodySmall = bodySmall.copy(fontFamily = nunito),
        labelLarge = labelLarge.copy(fontFamily = nunito, fontWeight = FontWeight.Bold),
        labelMedium = labelMedium.copy(fontFamily = nunito, fontWeight = FontWeight.Bold),
        labelSmall = labelSmall.copy(fontFamily = nunito, fontWeight = FontWeight.Bold),
    )
}

/** Named text styles that screens use directly. */
object BingoType {
    /**
     * These are built from scratch rather than copied from a Material role, so they carry only the
     * family, weight and size set here.
     */
    val ValueMd = TextStyle(fontFamily = lilitaOne, fontSize = 18.sp)
    /**
     * ExtraBold is one step heavier than the Bold given to the nunito title and label roles.
     */
    val Strong = TextStyle(fontFamily = nunito, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
}
