/*
 * Builds strings of a fixed length from 62 letters and digits, each character drawn uniformly by
 * java.util.Random. A length of zero or less gives an empty string.
 */
package com.zalvivan.shoployal.util;

import java.util.Random;

public class RandomTextGenerator {
	private Random random;
	private int length;
	private String allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	public RandomTextGenerator( int length ) {
		this.length = length;
		this.random = new Random(); 
	}
	
	public String getRandomText() {
		String randomText = "";
		
		for( int i = 0; i < length; i++ ) {
			int charPos = random.nextInt( allowedCharacters.length() );
			randomText += allowedCharacters.charAt( charPos );
		}
		
		return randomText;
	}
}
