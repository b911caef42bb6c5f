/*
 * Keeps ticket strings that still need a checkTicket call, stored in preferences as one "|"-joined
 * string so they survive a restart. The constructor loads that string, sends every stored ticket
 * at once and registers for NetStateEvent. New tickets wait in tempList while a handler thread
 * polls with message 2 every 3 seconds until the current list is empty; then message 1 merges
 * tempList and sends again. Each successful call removes its ticket and rewrites preferences, and
 * a failure schedules another message 1 ten seconds later. saveEmergencyData flushes, persists and
 * unregisters, so network events stop triggering resends afterwards.
 */
package com.galnero.methods;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.event.NetStateEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 检票状态应急机制
 */
public class EmergencyCheckTicketHelper {
	/**
	 * Maps a list position written as a string, such as "0" for the first ticket, to that ticket;
	 * entries are overwritten on each rebuild but never removed.
	 */
	HashMap<String, String> emergencyMap = new HashMap<String, String>();
	/**
	 * Tickets being checked; copy-on-write lets HTTP callbacks remove entries while other code
	 * iterates over a snapshot.
	 */
	CopyOnWriteArrayList<String> emergencyList = new CopyOnWriteArrayList<String>();
	/**
	 * Tickets added since the last send, guarded by their own lock and held back until the current
	 * list has drained.
	 */
	ArrayList<String> tempList = new ArrayList<String>();
	/**
	 * Sends made through message 1 since the last reset to 0.
	 */
	int count = 0;
	private Handler handler;
	public EmergencyCheckTicketHelper() {
		HandlerThread handThread = new HandlerThread("EmergencyCheckTicketHelper");
		handThread.start();
		handler = new Handler(handThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1: merge the waiting tickets, rebuild the position map and send the
				// whole list again.
				case 1:
					synchronized (tempList) {
						emergencyList.addAll(tempList);
						tempList.clear();
					}
					// 最多重发10次
					if(count <= 10){
						count++;
						synchronized (emergencyMap) {
							for (int i = 0; i < emergencyList.size(); i++) {
								emergencyMap.put("" + i, emergencyList.get(i));
							}
						}
						sentData();
					}
					break;
				// Message 2: poll every 3 seconds until every sent ticket has succeeded, then
				// reset the counter and trigger message 1 so the newly added tickets go out.
				case 2:
					if (emergencyList.size() > 0) {
						handler.sendEmptyMessageDelayed(2, 3000);
					} else {
						count = 0;
						handler.sendEmptyMessage(1);
					}
					break;
				default:
					break;
				}
			}
		};
		// Replaces the empty initial list with what preferences hold and indexes it before the
		// first send.
		emergencyList = getEmergencyData();
		for (int i = 0; i < emergencyList.size(); i++) {
			emergencyMap.put("" + i, emergencyList.get(i));
		}
		sentData();
		// Registered after the first send; from here on onEvent can restart sending when the
		// network changes.
		EventBus.getDefault().register(this);
		
	}
	public void sentData(){
		for (int i = 0; i < emergencyList.size(); i++) {
			UrlHttpManager.getInstance().checkTicket(new UrlHttpListener<String>() {
				
				@Override
				public void onSuccess(ResultData result_data, int task_id, int token) {
					// A ticket still in the list is removed and the remaining list is stored. The
					// list is stored as well when the ticket is no longer listed.
					String ticket;
					// Resolves token through emergencyMap, whose keys are the indexes handed to
					// checkTicket.
					synchronized (emergencyMap) {
						ticket = emergencyMap.get("" + token);
					}
					if (emergencyList.contains(ticket)) {
						emergencyList.remove(ticket);
						persistEmergencyList();
						return;
					}
					persistEmergencyList();
				}
				
				@Override
				public void onFailure(int status, String msg, int task_id,int token, BaseError error) {
					if (emergencyList.size() > 0) {
						// Dropping any pending message 1 first means several failures in one pass
						// still yield a single retry, 10 seconds after the last failure.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 10000);
					}
				}

				
			}, emergencyList.get(i), i);
		}
	}
	/**
	 * Writes every ticket followed by "|", so tickets a and b become "a|b|" and an empty list
	 * stores an empty string.
	 */
	private void persistEmergencyList() {
		StringBuilder stringBuilder = new StringBuilder();
		for (String string : emergencyList) {
			stringBuilder.append(string);
			stringBuilder.append("|");
		}
		PrefManager.setPrefString(Global.PREF_KEY_EMERGENCY_CHECK_TICKET, stringBuilder.toString());
	}
	public CopyOnWriteArrayList<String> getEmergencyData() {
		CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<String>();
		String data = PrefManager.getPrefString(Global.PREF_KEY_EMERGENCY_CHECK_TICKET, "");
		if (!TextUtils.isEmpty(data)) {
			// split drops trailing empty strings, so "a|b|" yields exactly a and b; an empty
			// stored string skips this and returns an empty list.
			String[] s = data.split("\\|");
			for (int i = 0; i < s.length; i++) {
				list.add(s[i]);
			}
			
		}
		return list;
	}

	/**
	 * 保存待检测的ticket
	 */
	public void saveEmergencyData() {
		// Flushes tickets not yet merged so they are saved as well.
		synchronized (tempList) {
			if (tempList.size() > 0) {
				emergencyList.addAll(tempList);
				tempList.clear();
			}
		}
		persistEmergencyList();
		// After this, NetStateEvent no longer restarts sending.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 放入需要检测的ticket
	 * @param data
	 */
	public void setEmergencyData(String data) {
		// A null ticket is ignored and schedules nothing.
		if (data != null) {
			synchronized (tempList) {
				tempList.add(data);
			}
			// While a batch is still out, polling starts after 3 seconds; otherwise message 2 runs
			// at once and sends the new ticket straight away.
			if (emergencyList.size() > 0) {
				handler.sendEmptyMessageDelayed(2, 3000);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Called by EventBus for each NetStateEvent: non-null info resets the count and resends now,
	 * null info cancels the pending retry.
	 */
	public void onEvent(NetStateEvent netStateEvent) {
		if (netStateEvent.info != null) {
			//刷新网络，重新发数据
			count = 0;
			handler.sendEmptyMessage(1);
		} else {
			handler.removeMessages(1);
		}

	}
}
