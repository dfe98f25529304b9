/*
 * Defines the quiz difficulty levels, each paired with a Japanese string exposed as apiValue.
 */
package com.jaldarel.zatsugakuou

enum class Difficulty(val apiValue:String){RANDOM("ランダム"),BEGINNER("初級"),INTERMEDIATE("中級"),ADVANCED("上級")}
