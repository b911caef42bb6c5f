/*
 * Keeps a queue of at most 10 ticket-check records and sends them one at a time as GET requests to
 * URL_CHECK_TICKET. A HandlerThread handles message 1, which looks at the queue head. If its time
 * is still ahead, the head is sent on a new thread; if not, it is dropped. The isSenting flag
 * stops a second send while one is in flight. Each callback removes the head, reschedules message
 * 1 after 5 seconds, and on failure re-queues the record at the tail. init restores records saved
 * by saveEmergencyData and starts the loop. addEmergencyData queues a record and starts the loop
 * if idle.
 */
package com.galnero.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.RequestParams;
import com.galnero.common.network.ResultListener;
import com.galnero.entity.DataPipeInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataPipeManager {

    private static final int INTERVAL_TIME = 5000;
    private static DataPipeManager instance;
    /**
     * put waits for space once 10 records are queued, so callers that add records can block.
     */
    BlockingQueue<DataPipeInfo> queue = new LinkedBlockingQueue<>(10);
    private volatile boolean isSenting = false;
    private Handler handler;

    private DataPipeManager() {
        HandlerThread handlerThread = new HandlerThread("DataPipeManager");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Messages that arrive during a send are ignored. The send's callback
                        // schedules the next check.
                        if (isSenting) {
                            break;
                        }
                        DataPipeInfo dataPipeInfo = queue.peek();

                        // With an empty queue nothing is rescheduled. The loop stops until init or
                        // addEmergencyData sends message 1 again.
                        if (dataPipeInfo != null) {
                            long currentTime = System.currentTimeMillis();
                            long dataTime = dataPipeInfo.time;

                            // time acts as a deadline. For example, time 1000 at now 1500 is
                            // polled unsent, and the next record is checked at once.
                            if (currentTime < dataTime) {
                                sentData(dataPipeInfo);
                            } else {
                                queue.poll();
                                // Pending triggers are cleared before posting, so only one check
                                // is queued at a time.
                                handler.removeMessages(1);
                                handler.sendEmptyMessage(1);
                            }

                        }

                        break;
                }
            }
        };
    }


    public static DataPipeManager getInstance() {
        if (instance == null) {

            instance = new DataPipeManager();
        }

        return instance;
    }

    /**
     * Sets isSenting before the thread starts, so no second send begins before the callback clears
     * it.
     */
    public void sentData(final DataPipeInfo dataPipeInfo) {

        isSenting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataPipeHttpURLConnection dataPipeHttpURLConnection = new DataPipeHttpURLConnection();
                RequestParams params = new RequestParams();
                for (Map.Entry<String, String> entry : dataPipeInfo.map.entrySet())
                    params.addParams(entry.getKey(), entry.getValue());

                dataPipeHttpURLConnection.get(HttpAddress.URL_CHECK_TICKET, params, new ResultListener() {
                    @Override
                    public void onSuccess(String resultData) {
                        // Removes the head on the assumption that it is the record just sent, then
                        // waits 5 seconds before the next check.
                        queue.poll();
                        isSenting = false;

                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, INTERVAL_TIME);
                    }

                    @Override
                    public void onFailure(int responseCode, String errorDesc, Exception exception) {
                        // A failed record moves from the head to the tail. The others get a turn
                        // first, and the record is retried later only if its time has not passed.
                        queue.poll();

                        try {
                            queue.put(dataPipeInfo);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isSenting = false;

                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, INTERVAL_TIME);
                    }
                });
            }
        }).start();
    }

    public List<DataPipeInfo> getEmergencyData() {
        List<DataPipeInfo> list = null;
        // Returns null when nothing is stored or the stored string is empty. Otherwise it returns
        // the list Gson parses from the saved JSON.
        String data = PrefManager.getPrefString(Global.PREF_KEY_EMERGENCY_CHECK_TICKET, "");
        if (TextUtils.isEmpty(data)) {
            list = null;
        } else {
            Gson gson = new Gson();
            list = new ArrayList<DataPipeInfo>();
            if (gson != null) {
                Type type = new TypeToken<List<DataPipeInfo>>() {
                }.getType();
                list = gson.fromJson(data, type);
            }
        }
        return list;
    }

    public void init() {
        List<DataPipeInfo> datas = getEmergencyData();

        if (datas != null && datas.size() > 0) {
            for (DataPipeInfo dataPipeInfo : datas) {
                try {
                    // Restored records go through the same bounded put. More than 10 saved records
                    // would block init here.
                    queue.put(dataPipeInfo);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void saveEmergencyData() {
        if (queue.size() > 0) {

            ArrayList<DataPipeInfo> list = new ArrayList<>();

            // Copies the queue head to tail, so the saved order is the order records will be sent
            // after init.
            for (DataPipeInfo dataPipeInfo : queue) {

                list.add(dataPipeInfo);
            }

            Gson gson = new Gson();
            String data = gson.toJson(list);
            PrefManager.setPrefString(Global.PREF_KEY_EMERGENCY_CHECK_TICKET, data);
        } else {
            // An empty string marks "nothing pending", which getEmergencyData reads back as null.
            PrefManager.setPrefString(Global.PREF_KEY_EMERGENCY_CHECK_TICKET, "");
        }
    }

    public void addEmergencyData(DataPipeInfo dataPipeInfo) {
        if (dataPipeInfo != null) {
            try {
                queue.put(dataPipeInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Kicks the handler only when idle. During a send, the callback picks up the new
            // record.
            if (!isSenting) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }
    }
}
