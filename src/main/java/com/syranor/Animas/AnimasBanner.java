/*
 * Shows a web page as an animated overlay banner on top of the game activity.
 * openBannerWithPostParam first closes any banner already shown. It then builds a WebView on the
 * UI thread, wires its bridge, URL hook and touch filter, and loads the page by GET or POST. When
 * the first page finishes, initBanner nests the WebView and a close button in a group inside a
 * full-screen transparent base, setAnimation works out start and end positions, and showBanner
 * plays the animation. All state lives in static fields, so only one banner exists at a time, and
 * closeBanner tears it down on the UI thread.
 */
package com.syranor.Animas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("JavascriptInterface")
public class AnimasBanner
{
	// Animation 관려한 변수들!
    public static Animation animation;

    //x ,y 값
    public static int beforeX,afterX,beforeY,afterY;

    //배너 사이즈
    public static int banner_w;
    public static int banner_h;

    //배너 포지션
    //0: 가운데, 1:상단 가운데,2: 하단 가운데,3: 좌측 가운데,4: 우측 가운데,
    private static final int POSITION_CENTER = 0;
    private static final int POSITION_TOP = 1;
    private static final int POSITION_BOTTOM = 2;
    private static final int POSITION_LEFT = 3;
    private static final int POSITION_RIGHT = 4;
    /**
     * Takes one of the POSITION_ constants; a value outside 0 to 4 leaves the coordinates from the
     * previous setAnimation call unchanged.
     */
    public static int banner_positon_type ;

    //디스플레이 사이즈
    static final int disW =
        ((WindowManager) AnimasActivity.getAnimasActivity().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getWidth();
    static final int disH =
        ((WindowManager) AnimasActivity.getAnimasActivity().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getHeight();

    // banner에 animation 적용을 위해 FrameLayout을 두게 됨]
    public static FrameLayout banner_base = null;
    public static FrameLayout bannerGroup = null;

    public static int banner_animation_Time = 3000;
    private static final int ANIMATION_TYPE_POP = 0;
    private static final int ANIMATION_TYPE_SLIDE = 1;
    public static int banner_animation_type ;

    //닫기버튼
    public static ImageButton closeBtn;

    /**
     * URL of the last page reloaded by onPageFinished; it is reset to empty for each new banner,
     * so that banner's first page gets one reload.
     */
    static String s_lastURL = "";

    // 웹뷰를 만들어서 배너를 표시함!
    public static WebView banner = null;
    public static boolean banner_show = false;
    public static boolean banner_wait_create = false;
    public static String banner_url;
    /**
     * When null or empty the page is fetched with a GET; otherwise this text is sent as a UTF-8
     * POST body.
     */
    public static String banner_postData = "";

    public static void openBannerWithPostParam(String url)
    {
    	banner_url = url;
        // closeBanner and the create runnable both go through runOnUiThread, in this order, so the
        // old WebView is destroyed before the shared field points at the new one.
        if ( banner_show )
        {
        	AnimasActivity.DebugLog("openWebViewPopupWithPostParam closeWebViewPopup");
            closeBanner();
		}

    	banner_wait_create = true;
        AnimasActivity.getAnimasActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				s_lastURL = "";

				// 배너를 생성함
				banner = new WebView(AnimasActivity.getAnimasActivity().getApplicationContext());
	        	banner_wait_create = false;

	    		// WebView 설정
	    		banner.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);	// 우선순위
	    		banner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	// 캐시 사용 안 함
	    		banner.setInitialScale(100);

	    		banner.getSettings().setUseWideViewPort(true);
	    		banner.getSettings().setLoadWithOverviewMode(true);
	    		banner.getSettings().setSupportZoom(false);
	    		banner.getSettings().setBuiltInZoomControls(false);
	    		banner.getSettings().setJavaScriptEnabled(true);

	    		// banner -> 네이티브 브릿지 처리
	    		banner.addJavascriptInterface(new Object()
				{
					public void close()
					{
						AnimasActivity.DebugLog("WebViewBridge close");

						// 배너 닫기
				        AnimasBanner.closeBanner();
					}

					public void openURL(String url)
					{
						AnimasActivity.DebugLog("WebViewBridge openURL");

				        AnimasActivity.getAnimasActivity().OpenURL(url);
					}

					public void cookieDEL()
					{
						AnimasActivity.DebugLog("WebViewBridge cookieDEL");

						// 모든 쿠키 지우기
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
					}

				}, /*object name:*/"webview");

	    		banner.requestFocus();
	    	    banner.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// Callbacks can still arrive after closeBanner or an error handler has
						// cleared the shared field, so a null banner ends the handling here.
						if ( banner != null )
						{
							super.onPageFinished(view, url);

							AnimasActivity.DebugLog("onPageFinished banner_show:" + banner_show);
				        		// Only the first finished page builds and shows the layout;
				        		// banner_show stays true until closeBanner resets it.
				        		if ( banner_show == false )
				        		{
				        			initBanner();
				        			if ( banner_base.getParent() == null )
				        				AnimasActivity.getAnimasActivity().addContentView(banner_base, banner_base.getLayoutParams());
				            		banner_show = true;
				            		showBanner();
				        		}

				        		// A URL not seen before is loaded once more and remembered, so the
				        		// second finish at the same URL stops the repeat: a first finish
				        		// at page A reloads A, and the next finish at A does nothing.
				        		if ( s_lastURL.equals(url) == false )
				        		{
				        			banner.loadUrl(url);
				        			s_lastURL = url;
				        		}
				        }
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						AnimasActivity.DebugLog("onReceivedError banner_show:"+banner_show + ", errorCode:" + errorCode + ", description" + description);
						// If the banner is not shown yet, a load error drops the references so the
						// later onPageFinished skips building the layout; once the banner is
						// shown, errors are only logged.
						if ( banner_show == false && banner != null )
						{
			        		banner = null;
			        		banner_base = null;
						}
					}

			        //에러 발생시 에러 처리
			        @Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			        {
			            // The load is cancelled on any certificate error, followed by the same
			            // not-yet-shown cleanup as onReceivedError.
			            handler.cancel();
			            AnimasActivity.DebugLog("onReceivedSslError banner_show:"+banner_show + ", error:" + error);

						if ( banner_show == false && banner != null )
						{
			        		banner = null;
			        		banner_base = null;
						}
			            return;
			        }

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// The URL is percent-decoded before matching, so an encoded prefix still
						// counts as a command.
						String cmdStr = URLDecoder.decode( url );
		    			AnimasActivity.DebugLog("shouldOverrideUrlLoading banner_show:"+banner_show + ", cmdStr:" + cmdStr );

		    			if ( cmdStr.startsWith("anbcmd") )
		    			{
		    				if ( cmdStr.startsWith("anbcmd:close"))
		    				{
		    					AnimasActivity.DebugLog("shouldOverrideUrlLoading closeWebViewPopup");
		    					closeBanner();
		    				}
		    				else
		    				{
		    					try
		    					{
		    						AnimasActivity.DebugLog("nativeWebviewCommandCB");
		    						// Fills AnimasWebView's static fields with the decoded command
		    						// as its URL and no POST fields, then calls ShowWebView.
		    						AnimasWebView.viewType = 1;
		    						AnimasWebView.URL = new String(cmdStr.getBytes("UTF-8"));
		    						AnimasWebView.POSTfieldCount = 0;
		    						AnimasWebView.uIdx = -1;
		    						AnimasActivity.getAnimasActivity().ShowWebView();
								}
		    					catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
		    				}
		    			}

			            // Returning true for every URL keeps all navigation out of this WebView:
			            // anbcmd:close closes the banner, other anbcmd commands go to
			            // AnimasWebView, and all other links are dropped.
			            return true;
					}
	    		});

	    	    //터치 감지용 리스너 설정
	    	    banner.setOnTouchListener(new View.OnTouchListener()
	    		{
	    			public boolean onTouch(View v, MotionEvent event)
	    			{
	    				AnimasActivity.DebugLog("onTouch : " + (event.getAction() == MotionEvent.ACTION_MOVE));
	    				// Consuming only move events stops drags from scrolling the page, while
	    				// taps and other events still reach the WebView.
	    				return event.getAction() == MotionEvent.ACTION_MOVE;
	    			}
	    		});

	    	    // Loading starts here, inside the same runnable, so all the callbacks above are
	    	    // set before any of them can fire.
	    	    if ( banner_postData == null || banner_postData.isEmpty() )
		    	{
		    		// 페이지 로딩 시작
		            banner.loadUrl(banner_url);
		    	}
		    	else
		    	{
		    		// 페이지 로딩 시작
		        	try
					{
		        		banner.postUrl(banner_url, banner_postData.getBytes("UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
		    	}
			}
		});
    }

    // 새창으로 웹뷰를 엶(네이티브)
    public static void openBanner(String url)
    {
    	openBannerWithPostParam(url);
    }

    // 네이티브 웹뷰를 닫음
    public static void closeBanner()
    {
		AnimasActivity.DebugLog("closeWebViewPopup()");
    	// Nothing is posted when no banner exists at call time; the teardown itself runs on the UI
    	// thread, where the views are changed.
    	if ( banner != null )
        {
    		AnimasActivity.getAnimasActivity().runOnUiThread(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				// A second close posted before the first ran finds nothing left to close
    				if ( banner == null ) return;
    				// 화면에서 제거
        			banner.setVisibility( View.GONE );
        			if ( banner_base != null && banner_base.getParent() != null )
        				((ViewGroup) banner_base.getParent()).removeView(banner_base);
        			// 배너를 파괴함
        			banner.destroy();
        			banner = null;
        			banner_show = false;

                    // Clearing bannerGroup makes a still-running animation listener skip its
                    // margin updates.
                    if(bannerGroup != null)
                    {
                        bannerGroup.setVisibility(View.GONE);
                        bannerGroup = null;
                    }
    			}
    		});
        }
    }

    public static void setAnimation(int anim_type)
    {
    	// Builds the shared animation and its start and end margins. Example: disW 1080, disH 1920
    	// and a 600 by 200 banner at POSITION_BOTTOM give x = (1080 - 600) / 2 = 240, with a slide
    	// from y 1920 to 1720 or a fade fixed at y 1720; integer division drops odd pixels.
    	switch (anim_type)
		{
		case ANIMATION_TYPE_POP:
			// Pop fades from transparent to opaque at one fixed place, so the end point equals the
			// start point.
			animation = new AlphaAnimation(0,1);
            animation.setFillAfter(true);
            animation.setDuration(banner_animation_Time);

			//포지션 설정
			switch(banner_positon_type)
    		{
    			//가운데
    			case POSITION_CENTER:
    				beforeX  = (disW - banner_w) / 2;
    				beforeY = (disH - banner_h) / 2;
    				break;
    			//상단 가운데
    			case POSITION_TOP:
    				beforeX  = (disW - banner_w) / 2;
    				beforeY = 0;
    				break;
    			//하단 가운데
    			case POSITION_BOTTOM:
    				beforeX  = (disW - banner_w) / 2;
    				beforeY = disH - banner_h;
    				break;
    			//좌측 가운데
    			case POSITION_LEFT:
    				beforeX  = 0;
    				beforeY = (disH - banner_h) / 2;
    				break;
    			//우측 가운데
    			case POSITION_RIGHT:
    				beforeX  = disW - banner_w;
    				beforeY = (disH - banner_h) / 2;
    				break;
    			default:
    				break;
    		}

    		afterX  = beforeX;
    		afterY = beforeY;
			break;
		case ANIMATION_TYPE_SLIDE:
			switch(banner_positon_type)
    		{
    			//가운데
    			case POSITION_CENTER:
    				beforeX  = (disW - banner_w) / 2;
    				beforeY = (disH - banner_h) / 2;

    				afterX  = beforeX;
    				afterY = beforeY;
    				// No edge to slide in from: the banner holds still where its group is placed
    				animation = new TranslateAnimation(0, 0, 0, 0);
    			    animation.setFillAfter(true);
    			    animation.setDuration(banner_animation_Time);
    				break;
    			//상단 가운데
    			case POSITION_TOP:
    				beforeX  = (disW - banner_w) / 2 ;
    				// Starts one banner height above the screen and ends at the top edge, for
    				// example from y -200 to 0 for a 200-pixel banner.
    				beforeY = -banner_h;

    				afterX  = beforeX;
    				afterY = 0;
    				animation = new TranslateAnimation(beforeX, afterX, beforeY, afterY);
    			    animation.setFillAfter(true);
    			    animation.setDuration(banner_animation_Time);
    				break;
    			//하단 가운데
    			case POSITION_BOTTOM:
    				beforeX  = (disW - banner_w) / 2;
    				beforeY = disH;

    				afterX  = beforeX;
    				afterY = disH - banner_h;
    				animation = new TranslateAnimation(beforeX, afterX, beforeY, afterY);
    			    animation.setFillAfter(true);
    			    animation.setDuration(banner_animation_Time);
    				break;
    			//좌측 가운데
    			case POSITION_LEFT:
    				beforeX  = -banner_w;
    				beforeY = (disH - banner_h) / 2;

    				afterX  = 0;
    				afterY = beforeY;
    				animation = new TranslateAnimation(beforeX, afterX, beforeY, afterY);
    			    animation.setFillAfter(true);
    			    animation.setDuration(banner_animation_Time);
    				break;
    			//우측 가운데
    			case POSITION_RIGHT:
    				beforeX  = disW;
    				beforeY = (disH - banner_h) / 2;

    				afterX  = disW - banner_w;
    				afterY = beforeY;
    				animation = new TranslateAnimation(beforeX, afterX, beforeY, afterY);
    			    animation.setFillAfter(true);
    			    animation.setDuration(banner_animation_Time);
    				break;
    			default:
    				break;
    		}
			break;
		default:
			break;
		}

    	//애니메이션이 끝날때 위치를 후동시키기 위함.
        animation.setAnimationListener(new Animation.AnimationListener()
        {
			@Override
			public void onAnimationStart(Animation animation)
			{
				if(bannerGroup != null)
				{
					FrameLayout.LayoutParams afterParam = (FrameLayout.LayoutParams) bannerGroup.getLayoutParams();
					afterParam.setMargins(beforeX , beforeY , 0, 0);
					bannerGroup.setLayoutParams(afterParam);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(bannerGroup != null)
				{
					FrameLayout.LayoutParams afterParam = (FrameLayout.LayoutParams) bannerGroup.getLayoutParams();
					afterParam.setMargins(afterX , afterY , 0, 0);
					bannerGroup.setAnimation(null);
					bannerGroup.setLayoutParams(afterParam);
				}
			}
        });
	}

    public static void showBanner()
	{
    	// Needs setAnimation to have run first, which initBanner does as its last step; the
    	// animation plays on the WebView, not on bannerGroup.
    	banner.startAnimation(animation);
	}

    public static void initBanner()
    {
		// Runs on the UI thread from onPageFinished and needs banner already created; the banner
		// gets a fixed size of banner_w by banner_h pixels.
		AnimasActivity.DebugLog("banner size : " + banner_w + ", " + banner_h);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(banner_w, banner_h);
        banner.setLayoutParams(lParam);

        //banner 클리 금지
        banner.setEnabled(false);
        banner.setHorizontalScrollBarEnabled(false);
        banner.setVerticalScrollBarEnabled(false);

        //배너를 담고 있는 FrameLayout
        bannerGroup = new FrameLayout(AnimasActivity.getAnimasActivity().getApplicationContext());
        FrameLayout.LayoutParams bannerGroupLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Only the pop type gets margins here; for both types onAnimationStart sets the margins
        // again.
        if(banner_animation_type == ANIMATION_TYPE_POP)  bannerGroupLayout.setMargins(afterX,afterY,0,0);

        bannerGroup.setLayoutParams(bannerGroupLayout);

        //팝업 닫기 버튼
        closeBtn = new ImageButton(AnimasActivity.getAnimasActivity());
        closeBtn.setId(1);
        closeBtn.setImageResource(R.drawable.game_animas_btn_close);
        closeBtn.setBackgroundResource(0);

        //버튼 레이아웃
        FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.TOP);
        closeBtn.setLayoutParams(btnParam);
        closeBtn.setOnClickListener(new ImageButton.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnimasActivity.DebugLog("clsoe btn click listner");
                AnimasBanner.closeBanner();
            }
        });

        // The WebView is added first, so the close button, placed top-right and added second, is
        // drawn above it.
        bannerGroup.addView(banner);
        bannerGroup.addView(closeBtn);

        // A full-screen transparent base lets bannerGroup's margins act as screen coordinates.
        banner_base = new FrameLayout(AnimasActivity.getAnimasActivity().getApplicationContext());
        banner_base.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        banner_base.setBackgroundColor(Color.TRANSPARENT);
        banner_base.addView(bannerGroup);

        // Called last because the listener it installs updates bannerGroup, which must already
        // exist.
        setAnimation(banner_animation_type);
    }
}
