// Stand-in for the IGAWorks AdPOPcorn SDK's IRequestGetPopiconResult type (ad service, not rebuilt here).
package com.igaworks.adpopcorn.interfaces;

public interface IRequestGetPopiconResult {
}
