// Stand-in for the PTT engine's JSON interface (com.milalia.eptt.core.platform.JsonParser), implemented by RealJsonParser.
package com.milalia.eptt.core.platform;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.OauthAccessToken;
import com.milalia.eptt.core.common.WebserviceFailureResponse;
import com.milalia.eptt.core.common.WebserviceRequest;

public interface JsonParser {
    WebserviceFailureResponse.Failure parseConfigurationFile(Configuration config, String json);
    OauthAccessToken parseAccessTokenResponse(String json);
    List parseListResponse(String json, int listType);
    List parseListFile(String json, int listType);
    String packListFile(List list);
    String packListSyncRequest(WebserviceRequest request);
    WebserviceFailureResponse.Failure getLastError();
}
