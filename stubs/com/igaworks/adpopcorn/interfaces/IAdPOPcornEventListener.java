// Stand-in for the IGAWorks AdPOPcorn SDK's event listener (ad service, not rebuilt here).
package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

public interface IAdPOPcornEventListener {
    void Onpopicon_info(String url, Bitmap img);

    void OnClickedPopicon();

    void OnRequestedGetPopicon(IRequestGetPopiconResult result);

    void OnCompletedEvent();

    void OnClosedAdPage();
}
