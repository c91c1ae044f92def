/*
 * Carries the list of Offer objects from a JSON offers response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.Offer;

import java.util.List;

public class JsonOffersListResponse {
    public List<Offer> offers;
}
