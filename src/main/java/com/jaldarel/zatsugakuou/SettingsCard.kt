/*
 * Provides two building blocks shared by the settings and review screens: a full-width padded card
 * with a title above column content, and a switch row whose text sits beside the switch.
 */
package com.jaldarel.zatsugakuou

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/** The whole row toggles the switch. */
@Composable
fun SettingsSwitchRow(title: String, subtitle: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the Row carries both the click and the checked state, so tapping the text or
    // the switch flips the value. Accessibility sees a single toggleable node, which is how tests
    // find a row by its title together with isToggleable.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onCheckedChange).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        // With a null onCheckedChange the Switch only draws the state and leaves clicks to the
        // row.
        Switch(checked, onCheckedChange = null)
    }
}
