/*
 * Stands in for the Play store app's purchase screen: the user leaves it without paying, so it
 * ends with RESULT_CANCELED and RESPONSE_CODE 1 (user cancelled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreBuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		finish();
	}
}
