// Stand-in for the PTT engine's com.milalia.eptt.core.common.OauthAccessToken: an OAuth2 token response.
package com.milalia.eptt.core.common;

public class OauthAccessToken {
    public String access_token, token_type, refresh_token;
    public int expires_in;
}
