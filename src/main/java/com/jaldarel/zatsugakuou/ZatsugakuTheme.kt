/*
 * Wraps content in Material 3 with the light color scheme, changing only the primary color.
 */
package com.jaldarel.zatsugakuou

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ZatsugakuTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = Color(0xFF1565C0)), content = content)
}
