package com.zalvivan.shoployal.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {
	/**
	 * Offers the text to every app that takes plain text, under the given chooser title.
	 */
	public static void createChooser( Activity activity, String text, String title ) {
		Intent sendIntent = new Intent( Intent.ACTION_SEND );
		sendIntent.setType( "text/plain" );
		sendIntent.putExtra( Intent.EXTRA_TEXT, text );

		activity.startActivity( Intent.createChooser( sendIntent, title ) );
	}
}
