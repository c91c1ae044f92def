/*
 * Holds the single auth token string read from a JSON response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

public class JsonAuthTokenResponse {
    public String authToken;
}
