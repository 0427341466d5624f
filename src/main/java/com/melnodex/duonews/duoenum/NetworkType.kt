/*
 * The kinds of network. A request sends the name of one of them in its network parameter.
 */
package com.melnodex.duonews.duoenum

enum class NetworkType {
    UNKNOW, WIFI, MOBILE, G3, G4
}
