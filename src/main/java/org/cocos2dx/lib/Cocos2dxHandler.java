/*
 * Turns integer-coded messages into UI work or calls on the MainActivity singleton, on the thread
 * of this Handler's looper. A sender puts a HANDLER_* code in Message.what and, for codes that
 * take arguments, an instance of one of the nested payload classes in Message.obj. handleMessage
 * switches on the code, casts obj to the payload type that case expects, parses string fields into
 * numbers where the callee needs them, and forwards the call. Only the two dialog cases use the
 * activity held by this handler; the other cases go through MainActivity.getInstance(). A code
 * with no matching case does nothing.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.sybenor.fk.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The constant values are the contract with every sender that posts messages here, so changing one
 * means changing each sender that uses it.
 */
public class Cocos2dxHandler extends Handler {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_GOOGLE_IAB_CHECK_UNCONSUME_ITEM = 1000;
	public static final int HANDLER_GOOGLE_IAB_PURCHASE_ITEM = 1001;
	public static final int HANDLER_GOOGLE_IAB_CONSUME_ITEM = 1002;
	public static final int HANDLER_INIT_WEMESDK = 1003;
	public static final int HANDLER_INIT_PLATFORM_LOGIN = 1004;
	public static final int HANDLER_INIT_PLATFORM_AUTHORIZED = 1005;
	public static final int HANDLER_GET_FRIENDLIST = 1006;
	public static final int HANDLER_GET_AUTHORINFO = 1007;
	public static final int HANDLER_GET_GATEINFO = 1008;
	public static final int HANDLER_SHOW_PLATFORMVIEW = 1009;
	public static final int HANDLER_SHOW_COUPONVIEW = 1010;
	public static final int HANDLER_LOGOUT = 1011;
	public static final int HANDLER_WITHDRAW = 1012;
	public static final int HANDLER_SHOW_TERMS = 1013;
	public static final int HANDLER_COPY_AUTHORKEY = 1014;
	public static final int HANDLER_PUSH_ALLOW = 1015;
	public static final int HANDLER_SHOW_APPSTORE = 1016;
	public static final int HANDLER_INIT_PUSH = 1017;
	public static final int HANDLER_SEND_PLATFORM_MESSAGE = 1018;
	public static final int HANDLER_GET_GENERALINFO = 1019;
	public static final int HANDLER_BACKPRESS = 1020;
	public static final int HANDLER_SEND_MAIL = 1021;
	public static final int HANDLER_INIT_OPENCGP = 1022;
	public static final int HANDLER_SHOW_PROMOTION = 1023;
	public static final int HANDLER_COMPLETE_PROMOTION = 1024;
    public static final int HANDLER_TOAST_ANALYTICS_IAB = 1025;
	public static final int HANDLER_TOAST_ANALYTICS_RESOURCE_ACQUISITION = 1026;
	public static final int HANDLER_TOAST_ANALYTICS_RESOURCE_CONSUMPTION = 1027;
	public static final int HANDLER_TOAST_ANALYTICS_CURRENT_ADVENTUREMODE_STAGE_ID = 1028;
	public static final int HANDLER_TOAST_ANALYTICS_FRIEND_COUNT = 1029;
	public static final int HANDLER_TOAST_ANALYTICS_CUSTOM_EVENT = 1030;
	public static final int HANDLER_TOAST_ANALYTICS_PROMOTION = 1031;
	public static final int HANDLER_SHOW_FICTION = 1032;
	public static final int HANDLER_NAVER_IAB_CHECK_UNCONSUME_ITEM = 1033;
	public static final int HANDLER_NAVER_IAB_PURCHASE_ITEM = 1034;
	public static final int HANDLER_NAVER_IAB_CONSUME_ITEM = 1035;
	public static final int HANDLER_INIT_IAB = 1037;
	public static final int HANDLER_INIT_KAKAO = 1038;
	public static final int HANDLER_INIT_TNK = 1039;
	/**
	 * From here on the codes no longer follow the sequence above; dispatch only needs them to be
	 * distinct, and a duplicate case label would not compile.
	 */
	public static final int HANDLER_INIT_TOAST = 10310;
	public static final int HANDLER_GET_COMPLETED_EXTERNAL_SDK_INFO = 10311;
	public static final int HANDLER_TOAST_ANALYTICS_SHOW_CAMPAIGN = 10312;
	public static final int HANDLER_TOAST_ANALYTICS_SET_USER_ID = 10313;
	public static final int HANDLER_ON_CLOSE_APPLICATION = 10314;

	// ===========================================================
	// Fields
	// ===========================================================
	private WeakReference<Cocos2dxActivity> mActivity;

	// ===========================================================
	// Constructors
	// ===========================================================
	public Cocos2dxHandler(Cocos2dxActivity activity) {
		// Holding the activity weakly lets it be garbage collected once nothing else references
		// it; after that, get() returns null.
		this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void handleMessage(Message msg) {
		// Each case assumes obj was built as the payload class it casts to. A different class
		// throws ClassCastException, and a null obj throws NullPointerException on the first field
		// read; neither is caught here.
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_GOOGLE_IAB_CHECK_UNCONSUME_ITEM:
			MainActivity.getInstance().Google_IAB_CheckUnConsumeItem();
			break;
		case HANDLER_GOOGLE_IAB_PURCHASE_ITEM: {
			 // The payload also carries an id, but only the product ID, order number and auth key
			 // are passed on.
			 PurchaseItemMessage sData = (PurchaseItemMessage) msg.obj;
			 MainActivity.getInstance().Google_IAB_PurchaseItem(sData.productID, sData.orderNum, sData.authKey);
		}break;
		case HANDLER_GOOGLE_IAB_CONSUME_ITEM :
		{
			// Only the product ID is passed on; the payload's id stays unused.
			ConsumeItemMessage sData = (ConsumeItemMessage)msg.obj;
			MainActivity.getInstance().Google_IAB_ConsumeItem(sData.productID);
		}break;
		case HANDLER_GET_GATEINFO:
			MainActivity.getInstance().getGateInfo();
			break;
		case HANDLER_COPY_AUTHORKEY:
			MainActivity.getInstance().copyAuthorKeyToClipboard();
			break;
		case HANDLER_SHOW_APPSTORE:
			MainActivity.getInstance().showAppStore();
			break;
		case HANDLER_INIT_PUSH:
			MainActivity.getInstance().initGCM();
			break;
		case HANDLER_SEND_PLATFORM_MESSAGE: 
			{
				// Expects a list of at least seven Strings, in the order to, title, link, text,
				// image URL, extra1, extra2; a shorter list throws IndexOutOfBoundsException on
				// the first missing index.
				ArrayList<Object> vecArg = (ArrayList<Object>)msg.obj;
				String strTo = (String)vecArg.get(0);
				String strTitle = (String)vecArg.get(1);
				String strLink = (String)vecArg.get(2);
				String strText = (String)vecArg.get(3);
				String strImageURL= (String)vecArg.get(4);
				String strExtra1= (String)vecArg.get(5);
				String strExtra2 = (String)vecArg.get(6);
				break;

			}
		case HANDLER_GET_GENERALINFO: {
			MainActivity.getInstance().getGeneralInfo();
			break;
		}
		case HANDLER_BACKPRESS: {
			MainActivity.getInstance().backPress();
			break;
		}
		case HANDLER_SEND_MAIL: {
			CustomerServiceMail sMail = (CustomerServiceMail)msg.obj;
			MainActivity.getInstance().sendCustomerServiceMail(sMail.strSubject, sMail.strText);
			break;
		}
		case HANDLER_INIT_OPENCGP: {
			MainActivity.getInstance().initOpenCGP();
			break;
		}
		case HANDLER_SHOW_PROMOTION: {
			MainActivity.getInstance().showPromotion();
			break;
		}
		case HANDLER_COMPLETE_PROMOTION: {
			// The DefaultMesaage constructor never sets vecExtraString. The sender must assign it
			// with at least one element before posting, or get(0) throws.
			DefaultMesaage msgObj = (DefaultMesaage)msg.obj;
			// Only the first element is read, as the completion action code; any further elements
			// are ignored.
			String completeActionCode = msgObj.vecExtraString.get(0);
			MainActivity.getInstance().completedPromotion(completeActionCode);
			break;
		}
        case HANDLER_TOAST_ANALYTICS_IAB:
        {
            ToastAnalyticsIAB msgObj = (ToastAnalyticsIAB) msg.obj;
            // Cost and real cost are parsed as float and the stage ID as int. For example, strCost
            // "4.99" becomes 4.99f and strAdventureStageID "12" becomes 12. A blank or non-numeric
            // string throws NumberFormatException out of handleMessage.
            MainActivity.getInstance().ToastAnalyticsIAB(msgObj.strName, Float.parseFloat(msgObj.strCost), Float.parseFloat(msgObj.strRealcost), msgObj.strCurrency, Integer.parseInt(msgObj.strAdventureStageID));
        }
        break;
		case HANDLER_TOAST_ANALYTICS_RESOURCE_ACQUISITION:
		{
			ToastAnalyticsResource msgObj = (ToastAnalyticsResource)msg.obj;
			// The value is parsed as a double, so a fractional amount such as "2.5" passes
			// through. The stage ID must still be a plain integer string; "3.0" would throw.
			MainActivity.getInstance().ToastAnalyticsResourceAcquisition(msgObj.strName, msgObj.strResourceTyep, Double.parseDouble(msgObj.strValue), Integer.parseInt(msgObj.strAdventureStageID));
			break;
		}
			
		case HANDLER_TOAST_ANALYTICS_RESOURCE_CONSUMPTION:
		{
			ToastAnalyticsResource msgObj = (ToastAnalyticsResource)msg.obj;
			// Uses the same payload class and the same conversions as acquisition; only the
			// MainActivity method differs.
			MainActivity.getInstance().ToastAnalyticsResourceConsumption(msgObj.strName, msgObj.strResourceTyep, Double.parseDouble(msgObj.strValue), Integer.parseInt(msgObj.strAdventureStageID));
			break;
		}
			
		case HANDLER_TOAST_ANALYTICS_CURRENT_ADVENTUREMODE_STAGE_ID:
		{
			ToastAnalyticsCurrentStageID msgObj = (ToastAnalyticsCurrentStageID)msg.obj;
			// The stage ID arrives as a string and reaches MainActivity as an int.
			MainActivity.getInstance().ToastAnalyticsCurrentAdventureModeStageID(Integer.parseInt(msgObj.strStageID));
			break;
		}
			
		case HANDLER_TOAST_ANALYTICS_FRIEND_COUNT:
		{
			ToastAnalyticsFriendCount msgObj = (ToastAnalyticsFriendCount)msg.obj;
			// A count such as "42" is converted to the int 42 before forwarding.
			MainActivity.getInstance().ToastAnalyticsFriendCount(Integer.parseInt(msgObj.strFriendCount));
			break;
		}
			
		case HANDLER_TOAST_ANALYTICS_CUSTOM_EVENT:
		{
			ToastAnalyticsCustomEvent msgObj = (ToastAnalyticsCustomEvent)msg.obj;
			// Type, code and both params pass through as strings; only the value (double) and the
			// stage ID (int) are converted.
			MainActivity.getInstance().ToastAnalyticsCustomEvent(msgObj.strType, msgObj.strCode, msgObj.strParam1, msgObj.strParma2, Double.parseDouble(msgObj.strValue), Integer.parseInt(msgObj.strStageID));
			break;
		}
			
		case HANDLER_TOAST_ANALYTICS_PROMOTION:
		{
			MainActivity.getInstance().ToastAnalyticsPromotion();
			break;
		}
		case HANDLER_SHOW_FICTION:
			MainActivity.getInstance().ShowFiction();
			break;
		case HANDLER_NAVER_IAB_CHECK_UNCONSUME_ITEM:
			MainActivity.getInstance().Naver_IAB_CheckUnConsumeItem();
			break;
		case HANDLER_NAVER_IAB_PURCHASE_ITEM: {
			// Same payload and argument order as the other purchase case; only the MainActivity
			// method differs.
			PurchaseItemMessage sData = (PurchaseItemMessage) msg.obj;
			MainActivity.getInstance().Naver_IAB_PurchaseItem(sData.productID, sData.orderNum, sData.authKey);
		}break;
		case HANDLER_NAVER_IAB_CONSUME_ITEM:
		{
			ConsumeItemMessage sData = (ConsumeItemMessage)msg.obj;
			MainActivity.getInstance().Naver_IAB_ConsumeItem(sData.productID);
		}break;
		case HANDLER_INIT_IAB:
			MainActivity.getInstance().initIAB();
			break;
		case HANDLER_INIT_KAKAO:
			MainActivity.getInstance().initKakao();
			break;
		case HANDLER_INIT_TNK:
			MainActivity.getInstance().initTNK();
			break;
		case HANDLER_INIT_TOAST:
			MainActivity.getInstance().initToast();
			break;
		case HANDLER_GET_COMPLETED_EXTERNAL_SDK_INFO:
			MainActivity.getInstance().getCompletedExternalSDKInfo();
			break;
		case HANDLER_TOAST_ANALYTICS_SHOW_CAMPAIGN: {
			ToastAnalyticsShowCampaign sData = (ToastAnalyticsShowCampaign) msg.obj;
			// The ad space name is forwarded unchanged.
			MainActivity.getInstance().ToastAnalyticsShowCampaign(sData.strAdspaceName);
			break;
		}
		case HANDLER_TOAST_ANALYTICS_SET_USER_ID: {
			// The user ID string is forwarded unchanged.
			ToastAnalyticsSetUserID sData = (ToastAnalyticsSetUserID) msg.obj;
			MainActivity.getInstance().ToastAnalyticsSetUserID(sData.strUserID);
			break;
		}
		case HANDLER_ON_CLOSE_APPLICATION:
			MainActivity.getInstance().onCloseApplication();
			break;
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void showDialog(Message msg) {
		// The activity is read from the weak reference when the message is handled, not when the
		// handler is constructed.
		Cocos2dxActivity theActivity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		(new AlertDialog.Builder(theActivity)).setTitle(dialogMessage.titile)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void showEditBoxDialog(Message msg) {
		// All six payload fields go to the Cocos2dxEditBoxDialog constructor in this order: title,
		// content, input mode, input flag, return type, max length.
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		(new Cocos2dxEditBoxDialog(mActivity.get(), editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode,
				editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength))
				.show();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	public static class DialogMessage {
		public String message;
		/**
		 * showDialog reads this field as the dialog title.
		 */
		public String titile;

		/**
		 * The parameters come in the order (title, message), not in the order the fields are
		 * declared.
		 */
		public DialogMessage(String title, String message) {
			this.titile = title;
			this.message = message;
		}
	}
	
	/**
	 * The check-unconsumed cases in handleMessage read nothing from obj, so this id never reaches
	 * MainActivity through this handler.
	 */
	public static class CheckUnConsumeItemMessage {
		public int id;

		public CheckUnConsumeItemMessage(int id) {
			super();
			this.id = id;
		}
	}
	
	public static class PurchaseItemMessage {
		public String productID;
		public String orderNum;
		public int id;
		public String authKey;
		
		public PurchaseItemMessage(int id, String productID, String orderNum, String authKey) {
			super();
			this.id = id;
			this.productID = productID;
			this.orderNum = orderNum;
			this.authKey = authKey;
		}
	}
	
	public static class ConsumeItemMessage {
		public String productID;
		public int id;
		
		public ConsumeItemMessage(int id, String productID) {
			super();
			this.id = id;
			this.productID = productID;
		}
	}
	
	/**
	 * A generic payload: an id plus a list of extra strings. handleMessage reads only
	 * vecExtraString, and only for HANDLER_COMPLETE_PROMOTION.
	 */
	public static class DefaultMesaage {
		public int id;
		public Vector<String>  vecExtraString;
		
		public DefaultMesaage(int id) {
			super();
			this.id = id;
		}
	}
	
	/**
	 * The mail case forwards only the subject and the text; the id stays on the object.
	 */
	public static class CustomerServiceMail {
		public int id;
		public String strSubject;
		public String strText;
		
		public CustomerServiceMail(int id, String strSubject, String strText) {
			super();
			this.id = id;
			this.strSubject = strSubject;
			this.strText = strText;
		}
	}
	
	public static class EditBoxMessage {
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public String content;
		public String title;
		

		/**
		 * Constructor parameters start with title, then content, while the fields are declared
		 * with the int settings first. Callers must follow the parameter order.
		 */
		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	/**
	 * This class and the payload classes after it have no constructors. Senders fill the public
	 * String fields directly, and handleMessage does any numeric parsing, so each numeric field
	 * must hold a parseable string.
	 */
	public static class ToastAnalyticsIAB
	{
		public String strName;
		public String strCost;
		public String strRealcost;
		public String strCurrency;
		public String strAdventureStageID;
	}

	public static class ToastAnalyticsResource
	{
		public String strName;
		/**
		 * Spelled strResourceTyep; both resource cases read it under this name and pass it on as
		 * the resource type.
		 */
		public String strResourceTyep;
		public String strValue;
		public String strAdventureStageID;
	}

	public static class ToastAnalyticsCurrentStageID
	{
		public String strStageID;
	}

	public static class ToastAnalyticsFriendCount
	{
		public String strFriendCount;
	}

	public static class ToastAnalyticsCustomEvent
	{
		public String strType;
		public String strCode;
		public String strParam1;
		/**
		 * Spelled strParma2; the custom-event case passes it on as the fourth argument.
		 */
		public String strParma2;
		public String strValue;
		public String strStageID;
	}

	public static class ToastAnalyticsShowCampaign
	{
		public String strAdspaceName;
	}

	public static class ToastAnalyticsSetUserID
	{
		public String strUserID;
	}
}
