/*
 * Shared registry that fans a status code and payload out to every registered StatusListener.
 * Listeners live in a copy-on-write set, so adding the same instance twice keeps one entry, and a
 * listener may add or remove listeners during notification without disturbing the current pass.
 */
package com.galnero.methods;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**通用的变更事件监听
 *
 */
public class StatusListenerManager {
	public interface StatusListener{
		public void changed(int state,Object data);
	}
	private CopyOnWriteArraySet<StatusListener> listenerSet = new CopyOnWriteArraySet<StatusListener>();
	private static StatusListenerManager manager;
	
	public static StatusListenerManager getInstance(){
		if(manager == null){
			manager = new StatusListenerManager();
		}
		return manager;
	}
	
	public void addListener(StatusListener statusListener){
		listenerSet.add(statusListener);
	}
	
	public void removeListener(StatusListener statusListener){
		listenerSet.remove(statusListener);
	}
	
	/**
	 * 状态改变通知
	 * @param status 状态代码
	 */
	public void notifyListener(int status,Object data){
		
		//不存在监听，不继续执行
		if(listenerSet.size() == 0){
			return;
		}
		
		// The iterator walks a snapshot taken here, so listeners added meanwhile are not called in
		// this pass.
		Iterator<StatusListener> mIterator = listenerSet.iterator();
		
		while(mIterator.hasNext()){
			
			StatusListener tmpListener = mIterator.next();
			
			if(tmpListener != null){
				tmpListener.changed(status,data);
			}
		}
		
	}
}
