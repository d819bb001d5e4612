/*
 * Bridges a web page's file-input requests to a system content picker and returns the picked
 * content to the page. Each constructor registers this object as the WebViewEx file listener. Each
 * onFileChoose overload stores the page's callback and launches a chooser with request code 141,
 * through the fragment if one is set or else through the activity. The host must forward its
 * onActivityResult to OnResult, which answers the stored callback that matches the device's SDK
 * level. After unInitBTWebFileChooser, startChooser launches nothing.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dw.btime.util.Utils;
import com.dw.btime.view.WebViewEx;

public class BTWebFileChooser implements WebViewEx.OnFileChoosedListener{
	private Activity activity;
	private Fragment fragment;
	/**
	 * Callback for the single-Uri form of the request. It is set by the three older overloads and
	 * answered by OnResult below Lollipop.
	 */
	private ValueCallback<Uri> fileCallback;
	/**
	 * Callback for the Uri-array form, answered by OnResult on Lollipop and later.
	 */
	private ValueCallback<Uri[]> fileCallbackApi21;
	
	public BTWebFileChooser(Activity activity, WebViewEx webView){
		this.activity = activity;
		webView.setOnFileChoosedListener(this);
	}
	
	public BTWebFileChooser(Fragment fragment, WebViewEx webView){
		this.fragment = fragment;
		webView.setOnFileChoosedListener(this);
	}
    /**
     * Once both hosts are null, a later onFileChoose stores its callback but starts no picker.
     */
    public void unInitBTWebFileChooser(){
        activity = null;
        fragment = null;
    }
	
	@Override
	public void onFileChoose(ValueCallback<Uri> uploadMsg) {
        try {
			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			Intent chooser = Intent.createChooser(i, "File Chooser");
            startChooser(chooser, 141);
		} catch (Exception e) {
			e.printStackTrace();
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
				fileCallback = null;
			}
		}
	}

	@Override
	public void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType) {
        try {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This overload accepts any type and does not read acceptType, while the other two
            // older overloads filter to images.
            i.setType("*/*");
            Intent chooser = Intent.createChooser(i, "File Browser");
            startChooser(chooser, 141);
        } catch (Exception e) {
            e.printStackTrace();
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
	}

	@Override
	public void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType,
			String capture) {
        try {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent chooser = Intent.createChooser(i, "File Chooser");
            startChooser(chooser, 141);
        } catch (Exception e) {
            e.printStackTrace();
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onFileChoose(ValueCallback<Uri[]> uploadMsg,
			WebChromeClient.FileChooserParams fileChooserParams) {
		// Below API 21 this overload does nothing, and uploadMsg gets no reply.
		if(Utils.getSDKVersion() >= 21){
			try{
				fileCallbackApi21 = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// The page's FileChooserParams builds the intent that is launched, so its accept
				// types decide what the picker offers.
				Intent intent = fileChooserParams.createIntent();
				startChooser(intent, 141);
			}catch(Exception e){
				e.printStackTrace();
				if (fileCallbackApi21 != null) {
					fileCallbackApi21.onReceiveValue(null);
					fileCallbackApi21 = null;
				}
			}
		}
	}
	
	/**
	 * A fragment takes precedence over an activity when both are set.
	 */
	private void startChooser(Intent intent, int requestCode) {
		if(fragment != null)
			fragment.startActivityForResult(intent, requestCode);
		else if(activity != null)
			activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only request code 141 is handled, and both callbacks stay set after they are answered.
	 */
	public void OnResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 141) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				// A null intent yields a null Uri for the page.
				Uri result = (intent != null) ? intent.getData() : null;
				if (null != fileCallback) {
					fileCallback.onReceiveValue(result);
				}
			}else{
				try {
					if (null != fileCallbackApi21) {
						// parseResult turns the result code and intent into the Uri array that the
						// array callback expects.
						fileCallbackApi21
								.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
										resultCode, intent));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
