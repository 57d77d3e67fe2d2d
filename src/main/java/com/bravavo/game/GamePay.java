/*
 * Queues coin purchase requests and runs them one at a time through an IlsIapManager, then reports
 * each outcome to the game as a result code followed by JSON. payToBuyCoin adds a PayItemInfo to
 * m_vPayItemInfos when the SKU is known. doPay starts a purchase for the head of that queue only
 * after the listener's initialSuccess has marked billing as supported and no purchase is already
 * running. The listener callbacks for success, failure and not-supported call doPayResult for the
 * head item, which posts the result and removes that head through clearInfo. After a success,
 * doPay runs again to start the next request, and activity results, resume, start and destroy are
 * passed on to the manager.
 */
package com.bravavo.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.helper.Helper_Json;
import com.bravavo.ilsalib.ilsabilling.IlsIapManager;
import com.bravavo.ilsalib.ilsabilling.model.IlsIapItem;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GamePay
{

	/**
	 * Creates the shared instance under the class lock on the first call; on later calls the
	 * activity argument is ignored, so the billing manager stays bound to the first caller's
	 * activity.
	 */
	static GamePay getInstance(GameActivity activity)
	{
		synchronized (GamePay.class)
		{
			if (_instance == null)
			{
				_instance = new GamePay(activity);
			}
		}
		return _instance;
	}
	public static final String   PAY_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final String TAG         = "PAY_Plat";

	private static GamePay      _instance    = null;
	private IlsIapManager       payMgr       = null;
	private final int           GOOGLE_PLAY  = 1;
	private final int           AMAZON_STORE = 2;
	private boolean             m_bCanPay    = false;
	private boolean             m_bPaying    = false;
	// 0：支持，可购买；1：不支持，不显示购买按钮；默认-1 是 未知状态
	private int                 m_nSupportedStatus = -1;
	/**
	 * One queued request: m_nID is the SKU string passed to purchaseSku, and m_nCoins and
	 * m_strExInfo are only echoed back to the game in a success result.
	 */
	private class PayItemInfo
	{
		public String m_nID;
		public int    m_nCoins;
		public int    m_nStatus;
		public String m_strExInfo;
	}

	GameActivity mGameActivity              = null;

	Map<String, String> m_mapPrice          = null;

	// 所有计费点
	// 0.99,2.99,5.99,9.99,19.99,49.99
	float[]     payMoney                    =
												new float[] { 0.99f, 2.99f, 5.99f, 9.99f, 19.99f, 49.99f };
	/**
	 * First-in, first-out queue: index 0 is the request being bought or reported, and only
	 * clearInfo removes entries.
	 */
	private Vector<PayItemInfo>  m_vPayItemInfos = new Vector<PayItemInfo>();

	public GamePay(GameActivity activity)
	{
		mGameActivity = activity;
		Log.e("PAY_Plat", "packename:" + activity.getPackageName());
		// payListener is a field initializer, so it is already assigned when this constructor body
		// runs.
		payMgr = new IlsIapManager(activity, GOOGLE_PLAY, PAY_KEY,
				payListener);
	}

	/**
	 * Runs after every reported result: it clears the in-flight flag and drops the head so the
	 * next doPay works on the following request.
	 */
	private void clearInfo()
	{
		m_bPaying = false;

		if ( m_vPayItemInfos.size() > 0 )
		{
			m_vPayItemInfos.removeElementAt(0);
		}
		Log.e("PAY_Plat", "m_vPayItemInfos.size():" + m_vPayItemInfos.size());
	}

	/**
	 * For nRet 0 the item must be non-null, and coins, ex, orderID and payTime are added; any
	 * non-zero nRet becomes 1. The posted text is the digit followed directly by the JSON, e.g.
	 * "0{...}" or "1{...}".
	 */
	public void doPayResult(final int nRet, final PayItemInfo info, final IlsIapItem item)
	{
		Log.e(TAG, info.m_strExInfo);
		Log.e(TAG, info.m_nID);
		Log.e(TAG, info.m_nCoins+"");
		Bundle infos = new Bundle();
		infos.putInt("ret", nRet);
		infos.putString("goodsID", info.m_nID);
		
		int ret = nRet;
		if (ret == 0)
		{
			infos.putInt("coins", info.m_nCoins);
			infos.putString("ex", info.m_strExInfo);
			infos.putString("orderID", item.getOrderId());
			infos.putLong("payTime", item.getPurchaseTime());
		}
		else {
			ret = 1;
		}
		
		GameActivity.postUIMsgFromJava("16", 
				ret + Helper_Json.toJsonString(infos)
				);	
		clearInfo();
	}

	void doPay()
	{
		// An empty queue does nothing; a request queued before initialization waits here until
		// initialSuccess calls doPay again.
		if ( m_vPayItemInfos.size() > 0 )
		{
			// When billing is not supported, the head request fails right away after a dialog
			// shown for 2000 ms.
			if ( 1 == m_nSupportedStatus)
			{
				// 显示提示信息
					TimerDialog dlg = new TimerDialog(mGameActivity);
					dlg.setTitle("purchase notSupported");
					dlg.showAndDismiss(2000);
					Log.i(TAG, "purchase notSupported");
					
					doPayResult( 1 , m_vPayItemInfos.get(0), null);
			}
			else if ( !m_bPaying && m_bCanPay && m_nSupportedStatus == 0 )
			{
				// Reached only when billing is supported and initialized and no purchase is
				// running; this flag blocks a second purchase until a result arrives.
				m_bPaying = true;
				Log.e(TAG, "buy coin "+m_vPayItemInfos.get(0).m_nID);
				payMgr.purchaseSku(m_vPayItemInfos.get(0).m_nID);
			}
			else
			{
				// Covers both a running purchase and the initial status -1; the request stays
				// queued either way.
				Log.e(TAG, "purchase busy!");
			}
		}
	}
	
	IlsIapManager.IlsIapListener payListener = new IlsIapManager.IlsIapListener()
	{
		// 支持，可创建购买按钮
		@Override
		public void initialSuccess(Map<String, String> priceMap)
		{
			// Marks billing as usable and keeps the SKU price map, then calls doPay so requests
			// queued before initialization start now.
			m_nSupportedStatus = 0;
			m_mapPrice = priceMap;
			m_bCanPay = true;
			if ( m_mapPrice != null )
			{
				Log.e(TAG, "price map size:"+m_mapPrice.size()+"info:"+m_mapPrice.toString());
			}
			else
			{
				Log.e(TAG, "price map is null");
			}
			
			doPay();
		}
		
		@Override
		public void notSupported()
		{
			// 不支持，不显示购买按钮
			m_nSupportedStatus = 1;
			// With status 1, later doPay calls fail their head request immediately; here only the
			// current head is failed.
			Log.e(TAG, "purchase notSupported");
			if ( m_vPayItemInfos.size() > 0 )
			{
				doPayResult( 1 , m_vPayItemInfos.get(0), null);
			}
		}
		
		@Override
		public void purchaseSuccess(IlsIapItem item)
		{
			m_bPaying = false;
			// 购买成功，取得本次购买的商品信息
			int nID = 0;
			Set<String> itemNames = m_mapPrice.keySet();
			for (String itemName : itemNames)
			{
				if ( itemName.equals( item.getProductId() ) )
				{
					break;
				}
				nID++;
			}
			// Reports the queue head as the purchased item, then calls doPay to start the next
			// queued request, if there is one.
			doPayResult(0, m_vPayItemInfos.get(0), item);
			doPay();
		}
		
		@Override
		public void purchaseFailed()
		{
			// 购买失败
			Log.e(TAG, "purchaseFailed");
			// Unlike success, no doPay follows, so the remaining requests wait until doPay runs
			// again, e.g. from payToBuyCoin.
			if ( m_vPayItemInfos.size() > 0 )
			{
				doPayResult( 1, m_vPayItemInfos.get(0), null);
			}
			
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( payMgr != null )
		{
			payMgr.onIapActivityResult(requestCode, resultCode, data);
		}
	}
	public void onResume(GameActivity activity)
	{
		if ( payMgr != null )
		{
			payMgr.onIapResume();
		}
	}
	public void onPause(GameActivity activity)
	{
		if ( payMgr != null )
		{
		}
	}
	
	public boolean onInit(GameActivity activity)
	{
		return true;
	}
	
	public void onStart(GameActivity activity)
	{
		if ( payMgr != null )
		{
			payMgr.onIapStart();
			List<String> priceList = payMgr.getSkuList();
			if ( priceList != null )
			{
				for (String info : priceList)
				{
					Log.e("PAY_Plat", info);
				}
			}
		}
	}


	public void onDestory(GameActivity activity)
	{
		if ( payMgr != null )
		{
			payMgr.onIapDestroy();
		}
	}

	// 计费入口
	public void payToBuyCoin(GameActivity activity, final String nID, final int nMoney, final String strInfoEx )
	{
		Log.e("PAY_Plat", "will buy coin :"+nID+"  "+nMoney);
		if ( payMgr != null )
		{
			Log.e("PAY_Plat", "will buy coin :"+nID+"  "+nMoney);
			// Only SKUs known to the manager are queued; an unknown ID is logged and dropped, and
			// no result is posted to the game.
			if (  payMgr.getSkuList().contains(nID))
			{
				PayItemInfo info = new PayItemInfo();
				info.m_nID = nID;
				info.m_nCoins = nMoney;
				info.m_strExInfo = strInfoEx;
				m_vPayItemInfos.add(info);
				doPay();
			}
			else
			{
				Log.e("PAY_Plat", "not find item: "+nID);
			}
			
		}
	}
}
