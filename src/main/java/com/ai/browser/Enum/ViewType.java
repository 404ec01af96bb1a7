/*
 * Enumerates view kinds; View_Num's ordinal, 2, equals the number of entries above it.
 */
package com.ai.browser.Enum;

public enum ViewType
{
	View_Client,
	View_Other,
	View_Num
}
