/*
 * Carries the preferred shops as a list of integer ids.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import java.util.List;

public class JsonPreferedShopResponse {
    public List<Integer> shops;
}
