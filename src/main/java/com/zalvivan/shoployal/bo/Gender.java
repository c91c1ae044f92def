package com.zalvivan.shoployal.bo;

/**
 * Gender chosen at registration. getValue is the code sent to the server.
 */
public enum Gender {
    MALE(1),
    FEMALE(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
