/*
 * Bridges JSON messages between the game's native code and Android. Inbound, the static
 * callJavaMethod parses a JSON string, reads its ACTION and turns it into an android.os.Message.
 * That message carries a Cocos2dxHandler code and, for most actions, a payload object, and is
 * posted to MainActivity's handler. Outbound, each callNative* instance method builds a JSON
 * object with an ACTION and its fields and hands the string to callNativeMethodTS. That method
 * runs the native callNativeMethod on the cocos2d-x GL thread. The only shared state is the lazily
 * created singleton, and many outbound actions mirror inbound names, such as GetGateInfo and
 * ResponseGateInfo.
 */
package com.sybenor.fk.jni;

import android.os.Message;

import com.sybenor.fk.main.MainActivity;
import com.pridalio.android.analytics.GameAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * TS쪽과 인터페이스 할 Java 인터페이스 클래스
 * 
 */
public class NativeInterface {
	
	/**
	 * Created on the first getInstance call. The class has no other fields, so the instance exists
	 * only to reach the callNative* methods.
	 */
	private static NativeInterface mInstance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	static public NativeInterface getInstance() {
		if (mInstance == null) {
			mInstance = new NativeInterface();
		}
		
		return mInstance;
	}
	
	/**
	 * Takes a JSON string such as {"ACTION":"GetGateInfo"}. If MainActivity has no instance yet,
	 * the string is not even parsed and the request is dropped. The method only posts a message
	 * and returns, and any answer reaches native code later through one of the callNative*
	 * methods.
	 */
	static public void callJavaMethod(String param) {
		if (MainActivity.getInstance() != null) {
			try {
				// Malformed JSON throws here and goes to the catch at the end, so nothing is
				// posted.
				JSONObject objParam = new JSONObject(param);
				
				// A missing ACTION key throws JSONException, and the request is dropped the same
				// way.
				String action = objParam.getString("ACTION");
				
				// An unknown action matches no branch and is ignored. Each msg.what is one of the
				// handler's own codes, so both sides always agree.
				if (action.equals("GetGeneralInfo")) {
					// Actions with no payload send only the code in msg.what and leave msg.obj
					// null.
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GET_GENERALINFO;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("GetGateInfo")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GET_GATEINFO;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("GetCompletedExternalSDKInfo")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GET_COMPLETED_EXTERNAL_SDK_INFO;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("CopyAuthorKeyToClipboard")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_COPY_AUTHORKEY;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ShowAppStore")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_SHOW_APPSTORE;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("GoogleIABCheckUnConsumeItem")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GOOGLE_IAB_CHECK_UNCONSUME_ITEM;
					// The payload is built with the same code as msg.what, so the object itself
					// records which request it belongs to.
					msg.obj = new Cocos2dxHandler.CheckUnConsumeItemMessage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("GoogleIABPurchaseItem")) {
					// All three keys are required, and getString throws for any missing one before
					// the message is built, so a purchase is never posted with partial data.
					// Android's getString also coerces non-string values. For example,
					// {"PRODUCT_ID":"p1","ORDER_NUM":7,"AUTH_KEY":"k"} yields
					// PurchaseItemMessage(code, "p1", "7", "k").
					String productID = objParam.getString("PRODUCT_ID");
					String orderNum = objParam.getString("ORDER_NUM");
					String authKey = objParam.getString("AUTH_KEY");
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GOOGLE_IAB_PURCHASE_ITEM;
					msg.obj = new Cocos2dxHandler.PurchaseItemMessage(msg.what, productID, orderNum, authKey);
					
					MainActivity.getInstance().getHandler().sendMessage(msg);
				} else if (action.equals("GoogleIABConsumeItem")) {
					String productID = objParam.getString("PRODUCT_ID");
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_GOOGLE_IAB_CONSUME_ITEM;
					msg.obj = new Cocos2dxHandler.ConsumeItemMessage(msg.what, productID);
					
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("NaverIABCheckUnConsumeItem")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_NAVER_IAB_CHECK_UNCONSUME_ITEM;
					msg.obj = new Cocos2dxHandler.CheckUnConsumeItemMessage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("NaverIABPurchaseItem")) {
					// The Naver branches match the Google ones field for field and reuse the same
					// payload classes. Only the handler codes differ.
					String productID = objParam.getString("PRODUCT_ID");
					String orderNum = objParam.getString("ORDER_NUM");
					String authKey = objParam.getString("AUTH_KEY");
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_NAVER_IAB_PURCHASE_ITEM;
					msg.obj = new Cocos2dxHandler.PurchaseItemMessage(msg.what, productID, orderNum, authKey);
					
					MainActivity.getInstance().getHandler().sendMessage(msg);
				} else if (action.equals("NaverIABConsumeItem")) {
					String productID = objParam.getString("PRODUCT_ID");
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_NAVER_IAB_CONSUME_ITEM;
					msg.obj = new Cocos2dxHandler.ConsumeItemMessage(msg.what, productID);
					
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("InitIAB")) {
					// Each Init* branch wraps its own code in a DefaultMesaage that carries no
					// extra data.
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_IAB;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
				} else if (action.equals("InitKakao")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_KAKAO;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("InitPush")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_PUSH;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("InitOpenCGP")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_OPENCGP;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("InitTNK")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_TNK;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
				} else if (action.equals("InitToast")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_INIT_TOAST;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ShowPromotion")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_SHOW_PROMOTION;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(Cocos2dxHandler.HANDLER_SHOW_PROMOTION);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("OnCloseApplication")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_ON_CLOSE_APPLICATION;
					msg.obj = new Cocos2dxHandler.DefaultMesaage(msg.what);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("CompletePromotion")) {
					// The action code travels to the handler as the only element of vecExtraString
					// in the payload.
					String completeActionCode = objParam.getString("COMPLETE_ACTION_CODE");
					Cocos2dxHandler.DefaultMesaage ccMsg = new Cocos2dxHandler.DefaultMesaage(Cocos2dxHandler.HANDLER_SHOW_PROMOTION);
					ccMsg.vecExtraString = new Vector<String>();
					ccMsg.vecExtraString.add(completeActionCode);
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_COMPLETE_PROMOTION;
					msg.obj = ccMsg;
					
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("SendMail")) {
					// Both SUBJECT and TEXT must be present, or no mail request is posted.
					String strSubject = objParam.getString("SUBJECT");
					String strText = objParam.getString("TEXT");
					
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_SEND_MAIL;
					msg.obj = new Cocos2dxHandler.CustomerServiceMail(msg.what, strSubject, strText);
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ShowFiction")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_SHOW_FICTION;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ChangePushSetting")) {
				} else if (action.equals("ToastAnalyticsIAB")) {
					// The analytics branches fill the payload's public fields one by one from the
					// JSON. Every listed key is required because getString throws on a missing
					// one.
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_IAB;
					
					Cocos2dxHandler.ToastAnalyticsIAB msgObj = new Cocos2dxHandler.ToastAnalyticsIAB();
					// Values are read as strings even when native code sends numbers, so a COST of
					// 1200 arrives as "1200".
					msgObj.strName = objParam.getString("NAME");
					msgObj.strCost = objParam.getString("COST");
					msgObj.strRealcost = objParam.getString("REAL_COST");
					msgObj.strCurrency = objParam.getString("CURRENCY");
					msgObj.strAdventureStageID = objParam.getString("ADVENTUREMODE_STAGE_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsResourceAcquisition")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_RESOURCE_ACQUISITION;
					
					// Acquisition and consumption build the same payload type and read the same
					// keys. Only msg.what tells them apart.
					Cocos2dxHandler.ToastAnalyticsResource msgObj = new Cocos2dxHandler.ToastAnalyticsResource();
					msgObj.strName = objParam.getString("NAME");
					msgObj.strResourceTyep = objParam.getString("RESOURCETYPE");
					msgObj.strValue = objParam.getString("VALUE");
					msgObj.strAdventureStageID = objParam.getString("ADVENTUREMODE_STAGE_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsResourceConsumption")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_RESOURCE_CONSUMPTION;
					
					Cocos2dxHandler.ToastAnalyticsResource msgObj = new Cocos2dxHandler.ToastAnalyticsResource();
					msgObj.strName = objParam.getString("NAME");
					msgObj.strResourceTyep = objParam.getString("RESOURCETYPE");
					msgObj.strValue = objParam.getString("VALUE");
					msgObj.strAdventureStageID = objParam.getString("ADVENTUREMODE_STAGE_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsCurrentStageID")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_CURRENT_ADVENTUREMODE_STAGE_ID;
					
					Cocos2dxHandler.ToastAnalyticsCurrentStageID msgObj = new Cocos2dxHandler.ToastAnalyticsCurrentStageID();
					msgObj.strStageID = objParam.getString("ADVENTUREMODE_STAGE_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsFriendCount")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_FRIEND_COUNT;
					
					Cocos2dxHandler.ToastAnalyticsFriendCount msgObj = new Cocos2dxHandler.ToastAnalyticsFriendCount();
					msgObj.strFriendCount = objParam.getString("FRIEND_COUNT");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsCustomEvent")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_CUSTOM_EVENT;
					
					Cocos2dxHandler.ToastAnalyticsCustomEvent msgObj = new Cocos2dxHandler.ToastAnalyticsCustomEvent();
					// All six keys are read, so the request is dropped if any one of them is
					// absent.
					msgObj.strType = objParam.getString("TYPE");
					msgObj.strCode = objParam.getString("CODE");
					msgObj.strParam1 = objParam.getString("PARAM1");
					msgObj.strParma2 = objParam.getString("PARMM2");
					msgObj.strValue = objParam.getString("VALUE");
					msgObj.strStageID = objParam.getString("ADVENTUREMODE_STAGE_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsPromotion")) {
					// Carries no payload, so the handler receives only the code.
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_PROMOTION;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsShowCampaign")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_SHOW_CAMPAIGN;
					
					Cocos2dxHandler.ToastAnalyticsShowCampaign msgObj = new Cocos2dxHandler.ToastAnalyticsShowCampaign();
					msgObj.strAdspaceName = objParam.getString("ADSPACE_NAME");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
					
				} else if (action.equals("ToastAnalyticsSetUserID")) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_TOAST_ANALYTICS_SET_USER_ID;
					
					Cocos2dxHandler.ToastAnalyticsSetUserID msgObj = new Cocos2dxHandler.ToastAnalyticsSetUserID();
					msgObj.strUserID = objParam.getString("USER_ID");
					
					msg.obj = msgObj;
					MainActivity.getInstance().getHandler().sendMessage(msg);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the call onto the cocos2d-x GL thread instead of calling native code on the current
	 * Java thread, and returns at once. The parameter is final so the anonymous Runnable can
	 * capture it.
	 */
	private void callNativeMethodTS(final String param) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Runs later, on the GL thread, with the same JSON string.
				callNativeMethod(param);
			}
		});
	}
	
	/**
	 * 팝업창 보여주기
	 */
	public void callNativeShowPopupDialog(int dialogID) {
		// Each outbound method builds a fresh JSONObject and sends its string form. Here that is,
		// for example, {"ACTION":"ShowPopupDialog","DIALOG_ID":3}.
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ShowPopupDialog");
			param.put("DIALOG_ID", dialogID);
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 외부SDK 설치정보를 cocos2dx에 전달한다.
	 */
	public void callNativeResponseGetCompletedExternalSDKInfo(int kakao, int tnk, int toast) {
		// The three ints are forwarded unchanged as KAKAO, TNK and TOAST.
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseGetCompletedExternalSDKInfo");
			param.put("KAKAO", kakao);
			param.put("TNK", tnk);
			param.put("TOAST", toast);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 인앱 설치결과
	 * @param result 설치결과 
	 */
	public void callNativeResponseInitIAB(boolean result) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseInitIAB");
			// Stored as a JSON boolean, so native code sees "RESULT":true or "RESULT":false.
			param.put("RESULT", result);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 푸쉬서비스 설치결과
	 * @param result
	 * @param regID
	 */
	public void callNativeResponseInitPush(boolean result, String regID) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseInitPush");
			param.put("RESULT", result);
			// Android's JSONObject.put removes the mapping for a null value, so a null regID
			// leaves REG_ID out of the message rather than sending null.
			param.put("REG_ID", regID);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cocos2d-x쪽으로 authorkey 클립보드 복사 실행한다.
	 */
	public void callNativeResponseCopyAuthorKeyToClipboard( ) {
		JSONObject param = new JSONObject();
		
		try {
			// The message carries only the ACTION.
			param.put("ACTION", "ResponseCopyAuthorKeyToClipboard");
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cocos2d-x쪽으로 미사용 상품 체크완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_GoogleIAB_CheckUnConsumeItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			// The three Google responses share one shape, RESULT_CODE plus RESULT_STRING, and
			// differ only in ACTION.
			param.put("ACTION", "Response_GoogleIAB_CheckUnConsumeItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * cocos2d-x쪽으로 구매완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_GoogleIAB_PurchaseItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "Response_GoogleIAB_PurchaseItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cocos2d-x쪽으로 소비완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_GoogleIAB_ConsumeItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "Response_GoogleIAB_ConsumeItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * cocos2d-x쪽으로 미사용 상품 체크완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_NaverIAB_CheckUnConsumeItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			// The Naver responses use the same RESULT_CODE and RESULT_STRING shape under their own
			// ACTION names.
			param.put("ACTION", "Response_NaverIAB_CheckUnConsumeItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * cocos2d-x쪽으로 구매완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_NaverIAB_PurchaseItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "Response_NaverIAB_PurchaseItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cocos2d-x쪽으로 소비완료 이벤트를 전송한다.
	 * @param resultCode
	 * @param resultString
	 */
	public void callNativeResponse_NaverIAB_ConsumeItem(int resultCode, String resultString) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "Response_NaverIAB_ConsumeItem");
			param.put("RESULT_CODE", resultCode);
			param.put("RESULT_STRING", resultString);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * cocos2d-x쪽으로 기본정보를 전달한다.
	 * @param deviceModelName
	 * @param strIP
	 * @param strAppStoreName
	 * @param bIsDemoVersion
	 */
	public void callNativeResponseGeneralInfo(String deviceModelName, String strIP, String strAppStoreName, boolean bIsDemoVersion) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseGeneralInfo");
			param.put("DEVICE_MODEL_NAME", deviceModelName);
			param.put("AUTHOR_IP", strIP);
			param.put("APP_STORE_NAME", strAppStoreName);
			param.put("DEMO_VERSION", bIsDemoVersion);
			// CLIENT_VERSION is read from MainActivity when the message is built, not passed in by
			// the caller.
			param.put("CLIENT_VERSION", MainActivity.getAppVersion());
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * cocos2d-x쪽으로 게이트 접속정보를 전달한다.
	 * @param gameServerVersion
	 * @param gateServerIP
	 * @param strURIEncodeType
	 */
	public void callNativeResponseGateInfo(String gameServerVersion, String gateServerIP, String strURIEncodeType) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseGateInfo");
			// All three strings are forwarded as given, and a null one is dropped from the JSON by
			// put.
			param.put("GAME_SERVER_VERSION", gameServerVersion);
			param.put("GATE_SERVER_IP", gateServerIP);
			param.put("URI_ENCODE_TYPE", strURIEncodeType);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * CGP 서비스 초기화 결과를 전달한다.
	 * @param bSuccess
	 */
	public void callNativeResponseInitOpenCGP(boolean bSuccess) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseInitOpenCGP");
			param.put("RESULT", bSuccess);
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 프로모션 실행결과 콜백
	 * @param bSuccess
	 */
	public void callNativeResponseShowPromotion(boolean bSuccess) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ResponseShowPromotion");
			param.put("RESULT", bSuccess);
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 로딩아이콘 표시
	 */
	public void callNativeShowLoadingIcon() {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "ShowLoadingIcon");
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 로딩아이콘 숨기기
	 */
	public void callNativeHideLoadingIcon() {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "HideLoadingIcon");
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 응용프로그램 종료하기
	 */
	public void callNativeCloseApplication(int iErrorCode) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "CloseApplication");
			// The error code is passed through for native code to act on.
			param.put("ERROR_CODE", iErrorCode);
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 프로모션ID 캘백
	 * @param actionCode
	 */
	public void callNativeRegisterPromotionActionCode(String actionCode) {
		JSONObject param = new JSONObject();
		
		try {
			param.put("ACTION", "RegisterPromotionActionCode");
			// A null actionCode leaves PROMOTION_ACTION_CODE out of the message.
			param.put("PROMOTION_ACTION_CODE", actionCode);
			
			callNativeMethodTS(param.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    //토스트 미션 수행완료 알림 ("키|값" 형식의 목록)
    public void callNativeRegisterToastMissionComplete(List<String> missionList)
    {
        try
        {
            // Collects the key and value pairs that become top-level fields of the outgoing JSON.
            HashMap<String, String> mapData = new HashMap<String, String>();
            
            String strResult[] = null;
            for (String s: missionList)
            {
            	// The character class [|] makes the pipe literal, since a bare "|" would be a
            	// regex alternation. For example, "stage|12" gives ["stage","12"], and in "a|b|c"
            	// the third part is ignored. "key|" splits to just ["key"] because split drops
            	// trailing empty strings.
            	strResult = s.split("[|]");
            	// An entry with no pipe is skipped. A repeated key keeps the value from its last entry.
            	if (strResult.length > 1)
            		mapData.put(strResult[0], strResult[1]);
            }
          	// Each pair becomes its own top-level key. ACTION and TOAST_USER_ID are put
          	// afterwards, so a mission entry using either key is overwritten.
          	JSONObject param = new JSONObject(mapData);
            
            param.put("ACTION", "ToastMissionComplete");
            
            // The user id comes from GameAnalytics device info under "campaignUserId". If that
            // returns null, the TOAST_USER_ID key is left out.
            String strUserID = GameAnalytics.getDeviceInfo("campaignUserId");
            param.put("TOAST_USER_ID", strUserID);
            
            callNativeMethodTS(param.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    //캠페인 닫힘
    public void callNativeRegisterOnCampaignVisibilityChanged( String strAdspaceName, boolean bShow)
    {
        // Only a campaign becoming hidden is forwarded, so SHOW in the message is always false and
        // a show event sends nothing.
        if (!bShow)
        {
            try
            {
                JSONObject param = new JSONObject();
                param.put("ACTION", "CampaignVisibilityChanged");
                // Here TOAST_USER_ID is filled from the device info key "deviceId".
                param.put("TOAST_USER_ID", GameAnalytics.getDeviceInfo("deviceId"));
                param.put("ADSPACE_NAME", strAdspaceName);
                param.put("SHOW", bShow);
                
                callNativeMethodTS(param.toString());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
	
    //다음 공지 요청
    public void callNativeRegisterNextAnnounce()
    {
        try
        {
            JSONObject param = new JSONObject();
            // Carries only the ACTION, asking native code for the next announcement.
            param.put("ACTION", "CallNextAnnounce");
            
            callNativeMethodTS(param.toString());
            
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
	
	
	
    /**
     * Implemented in the game's native library through JNI. It is private and called only from the
     * Runnable in callNativeMethodTS, so it always runs on the GL thread.
     */
    private native void callNativeMethod(final String param);
}
