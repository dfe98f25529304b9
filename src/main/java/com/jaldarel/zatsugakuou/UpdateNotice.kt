/*
 * Holds an update announcement: its latest and minimum versions, its title and message, and the
 * link to download it.
 */
package com.jaldarel.zatsugakuou

data class UpdateNotice(
    val latestVersion: String,
    val minimumVersion: String,
    val title: String,
    val message: String,
    val downloadUrl: String
)
