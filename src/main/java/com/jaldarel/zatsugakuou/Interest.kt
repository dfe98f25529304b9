/*
 * Lists the quiz interest categories, each paired with the string that the server and the question
 * JSON use for it.
 */
package com.jaldarel.zatsugakuou

enum class Interest(val apiValue: String) {
    FOOD("food"),
    SCIENCE("science"),
    NATURE("nature"),
    HISTORY("history"),
    TRAVEL("travel"),
    TECHNOLOGY("technology"),
    ENTERTAINMENT("entertainment"),
    LANGUAGE("language")
}
