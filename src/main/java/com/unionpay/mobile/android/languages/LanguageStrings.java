/*
 * User-facing text, read through the shared current instance, such as the page-load error.
 */
package com.unionpay.mobile.android.languages;

/* 界面文字 */
public class LanguageStrings {
	public static LanguageStrings current = new LanguageStrings();

	public String pageLoadError = "The page could not be loaded. Please try again later.";
}
