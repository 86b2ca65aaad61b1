// Stand-in for the IGAWorks AdPOPcorn SDK's IAdPOPcornRewardItem type (ad service, not rebuilt here).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornRewardItem {
}
