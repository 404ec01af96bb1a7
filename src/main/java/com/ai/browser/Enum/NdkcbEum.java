package com.ai.browser.Enum;

public enum NdkcbEum {
    NdkCb_GetNetworkType,
	NdkCb_ShowUpdateTip,
	NdkCb_RunJs
}
