package com.melnodex.duonews.bean.token

import com.google.gson.annotations.SerializedName

/**
 * Reply of access_token/register/wap/v1/: ret 0 with the issued token.
 */
class TokenResponse(
        @SerializedName("ret") val code: Int,
        val data: TokenData
)

class TokenData(@SerializedName("access_token") val token: String)
