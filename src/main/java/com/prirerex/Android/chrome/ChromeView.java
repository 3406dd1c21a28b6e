/*
 * Contract for views that restyle themselves from a style descriptor and a font helper.
 */
package com.prirerex.Android.chrome;

import com.prirerex.Android.utils.FontUtils;

public interface ChromeView {
	void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils);
}
