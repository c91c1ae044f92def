/*
 * Plain holder for an id, a name, last-visit text and a loyalty level.
 */
package com.zalvivan.shoployal.bo;

public class Loyalty {

    public int id;
    public String name;
    public String last_time_visited;
    public int loyality;
}
