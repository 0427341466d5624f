package com.melnodex.duonews.bean

/**
 * A city and the first letter of its pinyin.
 */
class CityBean(val firstWord: String, val name: String)
