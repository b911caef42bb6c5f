package com.galnero.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galnero.TestServer;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.ResultData;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Steps the order tests share: orders placed through the app's own calls. */
final class OrderSteps {

    private OrderSteps() {
    }

    /** Sends one request through the given UrlHttpManager call and waits for the server's reply. */
    static ResultData call(BiConsumer<UrlHttpManager, UrlHttpListener<String>> request) {
        ResultData[] reply = new ResultData[1];
        request.accept(UrlHttpManager.getInstance(), new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                reply[0] = resultData;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                reply[0] = new ResultData(responseCode, null, errorDesc);
            }
        });
        TestServer.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The line's next days on sale, as its schedule lists them. */
    static List<LineScheduleInfo> saleDays(String lineCode, int count) {
        LineScheduleListParser p = (LineScheduleListParser) call((m, l) -> m.getLineScheduleList(l, lineCode, 0)).mParser;
        List<LineScheduleInfo> days = new ArrayList<>();
        for (LineScheduleInfo d : p.scheduleList) if ("1".equals(d.status) && days.size() < count) days.add(d);
        return days;
    }

    /** Orders one seat on each day, as PaymentDetailActivity submits it, and pays from the wallet when asked. */
    static String buy(String lineCode, List<LineScheduleInfo> days, long couponId, boolean pay) {
        return buy(lineCode, days, 1, couponId, pay);
    }

    static String buy(String lineCode, List<LineScheduleInfo> days, int number, long couponId, boolean pay) {
        StringBuilder dates = new StringBuilder();
        double total = 0;
        for (LineScheduleInfo d : days) {
            dates.append(dates.length() == 0 ? "" : ",").append(d.date);
            total += Double.parseDouble(d.datePrice) * number;
        }
        double sum = total;
        ResultData placed = call((m, l) -> m.submitLineOrder(l, lineCode, dates.toString(), couponId, sum, sum, "1", number,
                "13800000000", 2, 0, "", "null", 0));
        assertTrue(placed.getMsg(), placed.isSuccess());
        String orderNumber = ((PayLineParser) placed.mParser).orderInfo.orderNumber;
        if (pay) assertTrue(call((m, l) -> m.payOrder(l, orderNumber, 7, 0)).isSuccess());
        return orderNumber;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the app's last toast (ToastUtil shows its own TextView). */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }
}
