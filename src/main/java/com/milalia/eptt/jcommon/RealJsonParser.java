/*
 * Turns JSON text into client objects and back by handing each call to one of two helpers.
 * Configuration text goes to a RealConfigurationParser, while list responses, list files and list
 * sync requests go to a ListParser. Only OAuth access tokens are decoded here, directly with Gson.
 * Both helpers are created once per instance and kept for its lifetime.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.OauthAccessToken;
import com.milalia.eptt.core.common.WebserviceFailureResponse;
import com.milalia.eptt.core.common.WebserviceRequest;
import com.milalia.eptt.core.platform.Debug;
import com.milalia.eptt.core.platform.JsonParser;
import com.milalia.eptt.jcommon.lists.ListParser;

/**
 * {@link RealJsonParser} is the JSON parser and serializer for the real side of the client.
 */
public class RealJsonParser implements JsonParser {

    private RealConfigurationParser configParser = new RealConfigurationParser();
    private ListParser listParser = new ListParser();

    @Override
    public WebserviceFailureResponse.Failure parseConfigurationFile(final Configuration configuration, final String data) {
        return configParser.parseConfigurationFile(configuration, data);
    }

    @Override
    public OauthAccessToken parseAccessTokenResponse(final String jsonFile) {
        OauthAccessToken accessTokenResponse = null;

        // A null input yields null, and so does any exception from Gson, such as one for malformed
        // JSON; the exception is only logged.
        if (jsonFile != null) {
            try {
                accessTokenResponse = new Gson().fromJson(jsonFile, OauthAccessToken.class);
            } catch (Exception ex) {
                Debug.exception(ex);
            }
        }
        return accessTokenResponse;
    }

    @Override
    public List parseListResponse(String data, int groupId) {
        return listParser.parseListResponse(data, groupId);
    }

    @Override
    public List parseListFile(String data, int groupId) {
        return listParser.parseListFile(data, groupId);
    }

    @Override
    public String packListFile(List list) {
        return listParser.packListFile(list);
    }

    @Override
    public String packListSyncRequest(WebserviceRequest request) {
        return listParser.packWebserviceRequest(request);
    }

    /**
     * Reports only the ListParser's last error, so failures from configuration or access token
     * parsing never appear here; configuration parsing returns its failure directly instead.
     */
    @Override
    public WebserviceFailureResponse.Failure getLastError() {
        return listParser.getLastError();
    }

    public RealConfigurationParser getConfigurationParser() {
        return configParser;
    }
}
