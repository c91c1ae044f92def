/*
 * Carries only a boolean status from a JSON response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

public class JsonStatusResponse {
    public boolean status;
}
