/*
 * Connects the game to the AdPOPcorn offer wall and passes reward results back through UnityCall.
 * getInstance creates one shared instance on first use. init must run before anything else,
 * because it starts the SDK with the activity and registers this object as both its event listener
 * and its client reward listener. After that, showOfferWall sets the user number and opens the
 * wall, and the SDK calls back into the listener methods below.
 */
package com.syranor.Animas;

import android.content.Context;
import android.graphics.Bitmap;

import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

public class AnimasAdPopcorn implements IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener
{
    static AnimasAdPopcorn s_instance = null;
    public static AnimasAdPopcorn getInstance ()
    {
        if (s_instance == null)
        {
            s_instance = new AnimasAdPopcorn();
        }
        return s_instance;
    }

    public void init()
    {
        Context context = AnimasActivity.getAnimasActivity();

        AdPOPcornLauncher.save_resource_path(context, "assets");
        AdPOPcornLauncher.initAdPOPcorn(context);

        AdPOPcornLauncher.setAdEventListener(context, this);
        AdPOPcornLauncher.setClientRewardListener(context, this);

        AnimasActivity.DebugLog("AnimasAdPopcorn init");
    }

    public void showOfferWall(String userID)
    {
        AnimasActivity.DebugLog("AnimasAdPopcorn showOfferWall");

        Context context = AnimasActivity.getAnimasActivity();

        // The user number is set on every open, before the wall opens, so a changed userID takes
        // effect on the next call.
        AdPOPcornLauncher.setUsn(context, userID);
        AdPOPcornLauncher.openOfferWall(context);
    }

    /**
     * 연동 팝콘이 노출될 때 the adpopcorn package sends an url and an image. You can process the image in this method.
     */
    @Override
    public void Onpopicon_info(String url, Bitmap img)
    {
    }

    /**
     * 연동 팝콘이 클릭 되었을 때 호출 됩니다.
     */
    @Override
    public void OnClickedPopicon()
    {
    }

    @Override
    public void OnRequestedGetPopicon(IRequestGetPopiconResult result)
    {
    }

    /**
    * 오퍼월 진입이 완료되었을 시 호출됩니다
    */
    @Override
    public void OnCompletedEvent()
    {
    }

    /**
     * 오퍼월이 닫힐 때 호출됩니다.
     */
    @Override
    public void OnClosedAdPage()
    {
    }

    @Override
    public void onDidGiveRewardItemResult(boolean resultFlag, String itemKey, int itemCount, String message)
    {
        AnimasActivity.DebugLog(String.format("onDidGiveRewardItemResult : %b, %s, %d, %s", resultFlag, itemKey, itemCount, message));

        // Passes the result as four strings in a fixed order (flag, key, count, message); for
        // example true, "gem", 5 arrives as "true", "gem", "5", and the receiver must parse them
        // back.
        AnimasActivity.getAnimasActivity().UnityCall("AdPOPcorn_RewardItemResult",
                Boolean.toString(resultFlag),
                itemKey,
                Integer.toString(itemCount),
                message);
    }

    @Override
    public void onGetRewardInfo(boolean resultFlag, String message, IAdPOPcornRewardItem[] rewardItemList)
    {
        // Only logs; the reward item list is not read.
        AnimasActivity.DebugLog(String.format("onGetRewardInfo : %b, %s", resultFlag, message));
    }
}
