package com.galnero.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galnero.TestServer;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineBaseParser;
import com.galnero.network.parser.ResultData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the ticket-buying tests: the demo user's login, server calls, views and toasts. */
final class BuySteps {

    interface Call {
        void send(UrlHttpListener<String> listener);
    }

    private BuySteps() {
    }

    /** Stores the seed user 1001 the way LoginMobileActivity stores a login. */

    /** Sends one request through the app's UrlHttpManager and returns the reply. */
    static ResultData call(Call call) {
        final ResultData[] reply = new ResultData[1];
        call.send(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                reply[0] = resultData;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                throw new AssertionError("request failed: " + responseCode + " " + errorDesc);
            }
        });
        TestServer.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The server's data object of a reply. */
    static JSONObject data(ResultData reply) throws Exception {
        return new JSONObject(reply.getDataStr()).getJSONObject("data");
    }

    /** The line as LineDetailActivity has it when it opens the ticket screens. */
    static LineDetailBaseInfo line(final String lineCode) {
        return ((LineBaseParser) call(l -> UrlHttpManager.getInstance()
                .getLineBaseInfo(l, lineCode, "", 1)).inflater()).lineInfo;
    }

    /** Places an order for the first day on sale of the line, left unpaid; returns its number. */
    static String unpaidOrder(final String lineCode) throws Exception {
        org.json.JSONArray days = data(call(l -> UrlHttpManager.getInstance().getLineScheduleList(l, lineCode, 1))).getJSONArray("schedule_list");
        int k = 0;
        while (!days.getJSONObject(k).getString("status").equals("1")) k++;
        final String date = days.getJSONObject(k).getString("date");
        final double price = days.getJSONObject(k).getDouble("date_price");
        ResultData order = call(l -> UrlHttpManager.getInstance().submitLineOrder(l, lineCode, date, 0,
                price, price, "1", 1, "13800000000", 2, 0, "", null, 2));
        return data(order).getJSONObject("order_info").getString("order_number");
    }

    /** Waits for the next activity the app starts and brings it up. */
    static <T extends Activity> T next(Class<T> type) {
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextIntent() {
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Views under root with the id, in layout order. */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), id, out);
    }

    /** The first view under root with the id whose child text view childId shows text. */
    static View row(View root, int id, int childId, String text) {
        for (View v : all(root, id))
            if (((TextView) v.findViewById(childId)).getText().toString().startsWith(text)) return v;
        throw new AssertionError("no row showing " + text);
    }

    /** The first text view under root that shows the text. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView found = withText(((ViewGroup) root).getChildAt(k), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The pay screen's row for a payment type, by the name it shows. */
    static View payRow(PayActivity pay, String name) {
        ViewGroup list = (ViewGroup) pay.findViewById(com.galnero.R.id.llPay);
        for (int k = 0; k < list.getChildCount(); k++)
            if (((TextView) list.getChildAt(k).findViewById(com.galnero.R.id.tvPayType)).getText().toString().equals(name)) return list.getChildAt(k);
        throw new AssertionError("no pay row " + name);
    }

    /** The latest toast's text, for the app's own toast view as for plain ones. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() instanceof TextView) return ((TextView) t.getView()).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }
}
