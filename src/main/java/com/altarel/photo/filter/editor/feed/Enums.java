/*
 * Holds the slider kinds as an enum nested inside a plain holder class.
 */
package com.altarel.photo.filter.editor.feed;

public class Enums
{
	public enum SliderType
	{
		HUE, TWOCOLOR, TWOWAY, NORMAL, NORMAL_TOUCHUP
	}
}
