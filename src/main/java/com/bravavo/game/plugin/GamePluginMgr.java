/*
 * Forwards activity lifecycle calls to each registered IGamePlugin in the order they were
 * registered, and sends targeted actions to a single plugin chosen by name. register appends to
 * the list, and each lifecycle method walks the whole list. postAction delivers to the first
 * plugin whose getPluginClass equals the target. doActivityResult stops at the first plugin that
 * returns true.
 */
package com.bravavo.game.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.GameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 插件管理类，把调用分发给已注册的插件。
public class GamePluginMgr implements IGamePlugin
{
	private static final String m_strClassName    = "GamePluginMgr";
	private boolean			  m_bIsDebugMode 	  = false;	//是否为调试模式
	private List<IGamePlugin> m_pluginList        = null;
	
	/**
	 * The manager's own doAction does nothing; targeted actions go through postAction instead.
	 */
	@Override
	public void doAction(GameActivity act, int actTag, String actMsg) { }

	//按插件类名转发给对应插件
	public void postAction(GameActivity act, String actTarget, int actTag, String actMsg)
	{
		// actTarget must be non-null because equals is called on it; if no plugin name matches,
		// the action is silently dropped.
		for(IGamePlugin plugin : m_pluginList)
		{
			if(actTarget.equals(plugin.getPluginClass()))
			{
				plugin.doAction(act, actTag, actMsg);
				break;
			}
		}
	}
	
	public GamePluginMgr()
	{
		m_pluginList = new ArrayList<IGamePlugin>();
	}
	
	public void register(IGamePlugin plugin)
	{
		// Duplicates are not checked, so a plugin registered twice receives every lifecycle call
		// twice.
		m_pluginList.add(plugin);
	}
	
	@Override
	public String getPluginClass()
	{
		return m_strClassName;
	}
	
	@Override
	public void setDebugMode(boolean isDebug)
	{
		m_bIsDebugMode = isDebug;
	}
	
	@Override
	public boolean doCreate(GameActivity act, Bundle savedInstanceState) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doCreate(act, savedInstanceState);
		// Each plugin's return value is ignored; the manager reports true no matter what they
		// return.
		return true;
	}

	@Override
	public void doDestroy(GameActivity act) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doDestroy(act);
	}

	@Override
	public void doStart(GameActivity act) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doStart(act);
	}

	@Override
	public void doStop(GameActivity act) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doStop(act);
	}

	@Override
	public void doResume(GameActivity act) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doResume(act);
	}

	@Override
	public void doPause(GameActivity act) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doPause(act);
	}

	@Override
	public void doSaveInstanceState(GameActivity act, Bundle savedInstanceState) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
			it.next().doSaveInstanceState(act, savedInstanceState);
	}

	@Override
	public boolean doActivityResult(GameActivity act, int requestCode,  int resultCode, Intent data) 
	{
		Iterator<IGamePlugin> it = m_pluginList.iterator();
		while(it.hasNext())
		{
			// The first plugin that claims the result by returning true ends the loop, so later
			// plugins never see it.
			if( it.next().doActivityResult(act, requestCode, resultCode, data) )
				break;
		}
		return true;
	}

}
