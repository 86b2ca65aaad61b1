// Stand-in for the IGAWorks AdPOPcorn SDK's reward listener (ad service, not rebuilt here).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornRewardItemCallbackListener {
    void onDidGiveRewardItemResult(boolean resultFlag, String itemKey, int itemCount, String message);

    void onGetRewardInfo(boolean resultFlag, String message, IAdPOPcornRewardItem[] rewardItemList);
}
