/*
 * Connects the game's purchase flow to the BluePay SDK. doCreate parses the item catalogue from
 * iap_items_ex.xml into m_vGameItemInfo and sets a new customID. It starts SDK init when canPay()
 * is false and paySystem_canSetup() is true, and the init callback reports its outcome through
 * paySystem_init. payToBuyCoin queues a request only when its id is in the catalogue, and doPay
 * sends the first queued request to the 12Call, TrueMoney or SMS method by pay mode. Each of those
 * methods stores a fresh id in the shared static transationID and passes the shared handler to the
 * SDK, which turns the reply into an order and reports success or failure.
 */
package com.bravavo.game.plugin.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.interfaceClass.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.ClientHelper;
import com.bravavo.game.TimerDialog;
import com.bravavo.game.helper.Helper_XML_Dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlugin_Pay_Blue extends AbsGamePlugin_pay{
	
	/**
	 * Divisor for the SDK's price string in getOrder: a price of "1500" becomes a currency amount
	 * of 15.0.
	 */
	public final static int RATE = 100;
	/**
	 * Static, so every instance shares it; each pay method overwrites it, and the handler prints
	 * the latest value.
	 */
	static String transationID = "adbsexsgweasrgds";
	/**
	 * Replaced in doCreate and sent as the user id with 12Call and TrueMoney payments and in every
	 * order.
	 */
	static String customID ="useridbluepayaaaabbbb";
	public final static String TAG = "pay_blue";
	/**
	 * Stays null until doCreate parses the catalogue; both lookups return null while it is null.
	 */
	List<GamePlugin_PayModel_GameItemInfo_Blue> m_vGameItemInfo = null;
	/**
	 * The product id comes from a catalogue match on the message's props name and stays unset when
	 * nothing matches; the token is empty and the purchase time is the local clock, not the SDK's.
	 */
	GamePlugin_PayModel_Order getOrder(BlueMessage item) {
		GamePlugin_PayModel_GameItemInfo_Blue info = getItemByItemName(item.getPropsName());
		GamePlugin_PayModel_Order order = new GamePlugin_PayModel_Order();
		order.setAppStore("blue_pay");
		order.setOrderId(item.getTransactionId());//transactionIdentifier;
		if( info !=null)
		order.setProductId(info.id);//productIdentifier
		order.setToken("");
		order.setUserId(customID);//userIdentifier
		order.setPurchaseTime(System.currentTimeMillis());//purchaseDate
		// A price string that is not a number throws NumberFormatException here.
		order.setCurrencyAmount(Float.parseFloat(item.getPrice())/RATE);
		if(item != null) {
			Log.d(TAG,item.toString());
			Log.d(TAG,"getDesc:"+item.getDesc());
			Log.d(TAG,"getPrice:"+item.getPrice());
			Log.d(TAG,"getPropsName:"+item.getPropsName());
			Log.d(TAG,"getTransactionId:"+item.getTransactionId());
			Log.d(TAG,"getCode: " + item.getCode());
		}
		return order;
	}

	/**
	 * Linear search that returns the first entry whose id equals strItemID; strItemID must be
	 * non-null, and each id checked is logged.
	 */
	GamePlugin_PayModel_GameItemInfo_Blue getItem(String strItemID){
		GamePlugin_PayModel_GameItemInfo_Blue bRet = null;
		if (m_vGameItemInfo != null) {
			Iterator<GamePlugin_PayModel_GameItemInfo_Blue> it = m_vGameItemInfo.iterator();
			while (it.hasNext()) {
				GamePlugin_PayModel_GameItemInfo_Blue x = it.next();
				Log.e(TAG, "find item: " + x.id);
				if (strItemID.equals(x.id)) {
					bRet = x;
					break;
				}
			}
		}
		return bRet;
	}
	/**
	 * A null name returns null at once, because the null check fails before any compare.
	 */
	GamePlugin_PayModel_GameItemInfo_Blue getItemByItemName(String strItemName){
		GamePlugin_PayModel_GameItemInfo_Blue bRet = null;
		if (m_vGameItemInfo != null) {
			Iterator<GamePlugin_PayModel_GameItemInfo_Blue> it = m_vGameItemInfo.iterator();
			while (it.hasNext()) {
				GamePlugin_PayModel_GameItemInfo_Blue x = it.next();
				if (strItemName != null && strItemName.equals(x.name)) {
					bRet = x;
					break;
				}
			}
		}
		return bRet;
	}
	@Override
	public String getPluginName() {
		return "bluePay";
	}

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState) {
		// Runs first, so the activity is set before the catalogue is read or SDK setup starts.
		setActivity(act);
		if (m_bIsDebugMode) {
			Log.e("pay", "oncreate");
		}
		m_vGameItemInfo = (ArrayList<GamePlugin_PayModel_GameItemInfo_Blue>) Helper_XML_Dom
				.parseXmlToBean(act, "iap_items_ex.xml",new GamePlugin_PayModel_GameItemInfo_Blue());
		// A failed parse returns false before customID is set and before SDK setup.
		if (m_vGameItemInfo == null) {
			Log.e("pay", "iap_items_ex is not right!!");
			return false;
		}
		if (m_bIsDebugMode) {
			Log.e("pay", "size:" + m_vGameItemInfo.size());
			Iterator<GamePlugin_PayModel_GameItemInfo_Blue> it = m_vGameItemInfo.iterator();
			while (it.hasNext()) {
				GamePlugin_PayModel_GameItemInfo_Blue item = it.next();
				Log.e("pay", item.toString());
			}
		}
		Random random = new Random();
		// The new customID is the SDK's generated id with one random digit from 0 to 3 appended.
		customID = new StringBuilder(String.valueOf(ClientHelper.generateTid())).append(random.nextInt(4)).toString();
		if (!canPay() && paySystem_canSetup()) {
			paySystem_setup();
		} 
		return true;
	}
	@Override
	public void paySystem_setup() {
		super.paySystem_setup();
			// Result code "200" shows a toast and calls paySystem_init(0); "404" calls
			// paySystem_init(1) with no toast; any other code shows the code and message, then
			// calls paySystem_init(1).
			Client.init(_activity, new BlueInitCallback(){
				@Override
				public void initComplete(String retCode, String retMsg) {
					Log.e("pay", retCode);
					Log.e("pay", retMsg);
					if("200".equals(retCode)) {
						Toast.makeText(_activity, "login success", Toast.LENGTH_SHORT).show();
			            paySystem_init(0);
			        } else if("404".equals(retCode)) {
			        	paySystem_init(1);
			        } else{
			        	Toast.makeText(_activity, "Fail! The code is:" + retCode + " desc is:" + retMsg, Toast.LENGTH_SHORT).show();
			        	paySystem_init(1);
			        }
				}
			});
	}
	@Override
	public void doDestroy(Activity act) {
		// Ends the SDK client when the activity is destroyed.
		Client.exit(); 
	}

	@Override
	public void doStart(Activity act) {		
		
	}

	@Override
	public void doStop(Activity act) {

	}

	@Override
	public void doResume(Activity act, boolean before) {
		
	}

	@Override
	public void doPause(Activity act, boolean before) {
		
	}	

	@Override
	public void doSaveInstanceState(Activity act, Bundle outState) {
		
	}

	@Override
	public boolean doActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Activity results are never consumed here.
		return false;
	}

	@Override
	public void verifyPayResultWithInfo(Activity act, String info){
		// Returns early on empty input or when any of the four keys is missing; nothing else
		// follows the check, and a parse error is only printed.
		if (act == null || info == null || "".equals(info))
			return;
	    JSONObject resultJson;
		try {
			resultJson = new JSONObject(info);
			if(!resultJson.has("payToken")||!resultJson.has("payTime")||!resultJson.has("orderID")||!resultJson.has("goodsID"))
				return;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}	
	@Override
	 public void doPay(){
		// An empty queue does nothing, and only the first queued request is handled.
		if (m_vPayItemInfos.size() > 0) {
			if (!canPay()) {
				if (paySystem_canSetup()) {
					paySystem_setup();
				}
				// When payment is unavailable, a setup attempt starts, a dialog shows for 2000 ms,
				// and the request fails at once.
				TimerDialog dlg=new TimerDialog(_activity);
				dlg.setTitle("purchase notSupported");
				dlg.showAndDismiss(2000);
				Log.i(TAG, "purchase notSupported");
				payResultFailure();
			}else {
				if (!m_bPaying) {

					// Set before dispatch, so a second doPay call during a payment logs "busy" and
					// starts nothing.
					m_bPaying = true;
					int nMode = m_vPayItemInfos.get(0).m_nPayMode;
					switch (nMode) {
					case 1:
						payWith12Call(_activity, m_vPayItemInfos.get(0));
						break;
					case 2:
						payWithTrueMoney(_activity, m_vPayItemInfos.get(0));
						break;
					case 3:
						payWithSMS(_activity, m_vPayItemInfos.get(0));
						break;
					default:
						Log.e(TAG, "pay mode is error[" + nMode + "]");
						payResultFailure();
						break;
					}
				} else {
					Log.e(TAG, "purchase busy!");
				}
			}
		}
	}
	@Override
	public void payToBuyCoin(Activity activity,GamePlugin_PayModel_Game item){
		Log.e(TAG,"will buy coin :" + item.m_nID + "  " + item.m_nCoins);
		// A mode outside 1 to 3 returns silently, with no failure report; for example, mode 4
		// returns before the catalogue lookup.
		if (item.m_nPayMode <= 0 || item.m_nPayMode > 3) {
			return;
		}
		Log.e(TAG,"will buy coin :" + item.m_nID + "  " + item.m_nCoins);	
		if (getItem(item.m_nID) != null)
		{
			m_vPayItemInfos.add(item);			
			doPay();
		}
		else
		{
			// An unknown id is only logged: nothing is queued and no failure is reported.
			Log.e(TAG, "not find item: " + item.m_nID);
		}
	}
	//payMethod 1-12Call 2-Truemoney 3-SMS
	public void payWith12Call(Activity activity,final GamePlugin_PayModel_Game info) {
		// A missing catalogue item fails the request. Otherwise a new transaction id is made and
		// the SDK's landscape flag follows the activity's requested orientation. The catalogue
		// name is not sent; the fixed "jewew" string goes as the prop name.
		GamePlugin_PayModel_GameItemInfo_Blue item = getItem(info.m_nID);
		if (item != null) {
			String propName = item.name;
			String jewew = "jewew";
			transationID = ClientHelper.generateTid();
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				BluePay.setLandscape(true);
			else
				BluePay.setLandscape(false);
			BluePay.payBy12Call(activity, handler, new StringBuilder(String.valueOf(customID)).toString(), new StringBuilder(String.valueOf(transationID)).toString(), jewew, "");	
		}
		else {//if no item 
			payResultFailure();
		}
	}
	public void payWithTrueMoney(Activity activity,final GamePlugin_PayModel_Game info) {
		// Works like payWith12Call, but sends the request through TrueMoney.
		GamePlugin_PayModel_GameItemInfo_Blue item = getItem(info.m_nID);
		if (item != null) {
			String propName = item.name;
			String propName2 = "jewew";
			transationID = ClientHelper.generateTid();
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				BluePay.setLandscape(true);
			else
				BluePay.setLandscape(false);
			BluePay.payByTrueMoney(activity, handler, new StringBuilder(String.valueOf(customID)).toString(), new StringBuilder(String.valueOf(transationID)).toString(), propName2, "");			
		}
		else {
			payResultFailure();
		}	
	}
	public void payWithSMS(Activity activity,final GamePlugin_PayModel_Game info) {
		GamePlugin_PayModel_GameItemInfo_Blue item = getItem(info.m_nID);
		if (item != null) {
			// Unboxes the catalogue price, which therefore must not be null; it is sent multiplied
			// by 100, so a price of 30 goes to the SDK as 3000.
			int price = item.price;
			String propName = item.name;
			// A negative coin count replaces the prop name; for example, m_nCoins -50 gives
			// "50jewew".
			if(info.m_nCoins < 0){
				propName = new StringBuilder().append(-info.m_nCoins).append("jewew").toString();
			}	
			transationID = ClientHelper.generateTid();
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				BluePay.setLandscape(true);
			else
				BluePay.setLandscape(false);
			BluePay.payBySMS(activity, handler, transationID, price * 100, 0, propName, true);
		}
		else {
			payResultFailure();
		} 
	}
	/**
	 * Receives every payment reply from the SDK. Code 100 is success and any other code is
	 * failure. The title wording depends on whether the reply carries a props name.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BlueMessage msgObj = (BlueMessage) msg.obj;
			// The order is built for every reply but passed on only when the payment succeeds.
			GamePlugin_PayModel_Order order = getOrder(msgObj);
			String title,content="";
			if(msgObj.getPropsName() != null){	
				if (msg.what == 100) {
					title=customID + "购买道具：[" + msgObj.getPropsName() + "] 成功！";
					// Prints the static transationID, which holds the id of the most recent pay
					// call rather than one read from this reply.
					content = "code:"+msgObj.getCode()+" " + "账单ID:"+ transationID;
					payResultSuccess(order);		
				} else {
					title=customID + "购买道具：[" + msgObj.getPropsName() + "] 失败！";
					content = "code:"+msgObj.getCode() +"失败原因:"+msgObj.getDesc();
					payResultFailure();
	            }			
			} else {
				if (msg.what == 100) {
					title=customID + "付费：[" + msgObj.getPrice() + "] 成功！";
					content = "code:"+msgObj.getCode()+ " " + "账单ID:"+ transationID;
					payResultSuccess(order);
				} else {
					title=customID + "付费：[" + msgObj.getPrice() + "] 失败！";
					content = "code:"+msgObj.getCode()+ " " + "账单ID:"+ transationID + "失败原因:"+msgObj.getDesc();
					payResultFailure();
	            }
			}
			// Each reply is shown as a toast and logged.
			Toast.makeText(_activity, title+"\n"+content, Toast.LENGTH_SHORT).show();
			Log.i(TAG,title+"\n"+content);
		}
	};
}
