/*
 * Carries a list of SimpleShop objects from a JSON shops response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.SimpleShop;

import java.util.List;

public class JsonSimpleShopResponse {
    public List<SimpleShop> shops;
}
