/*
 * Supplies the base HWContentProvider with its provider name, the app's activities package string.
 */
package com.ralrotix.zipclock.helper;

import com.calvolia.foundation.provider.HWContentProvider;

public class ZCContentProvider extends HWContentProvider {
	
	@Override
	protected String providerName() {
		return "com.ralrotix.zipclock.activities";
	}
	
}
