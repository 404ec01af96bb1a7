/*
 * Callback kinds for ndkcb.callback; there, only NdkCb_ShowUpdateTip is handled.
 */
package com.ai.browser.Enum;

public enum NdkcbEnum {
    NdkCb_GetNetworkType,
	NdkCb_ShowUpdateTip,
	NdkCb_RunJs
}
