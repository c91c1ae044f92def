/*
 * Carries the list of Loyalty objects from a JSON loyalties response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.Loyalty;

import java.util.List;

public class JsonMyLoyaltiesResponse {
    public List<Loyalty> myLoyalties;
}
