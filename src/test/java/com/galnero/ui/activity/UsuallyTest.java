/*
 * Exercises the frequently-used screen, which holds saved home and company addresses and saved
 * passengers, against the local test server with the demo user logged in. Each test drives the UI
 * through the Ui helpers, waits for the server to answer, and then reads the stored user record by
 * phone number to check what was saved. The address test reaches the screen from the My tab, picks
 * the second place the map picker lists as the company, and confirms the time dialog. The
 * passenger tests add a passenger, change one passenger's phone, and submit an incomplete form.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.ui.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsuallyTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    /**
     * Parses the server's stored JSON for the demo user's phone and returns one nested object,
     * such as "company" or "home"; getJSONObject throws if the key is absent.
     */
    private static JSONObject stored(String key) throws Exception {
        return new JSONObject(TestServer.server.user("13800000000")).getJSONObject(key);
    }

    @Test
    public void aCompanyAddressAndAPassengerAreAdded() throws Exception {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flUser);
        Ui.tap(main, R.id.usuallyAddress);
        MyUsuallyActivity usually = Ui.next(main);
        // The home address seeded on the server must load before the company field is touched.
        TestServer.waitFor(() -> Ui.text(usually, R.id.tvHomeLocation).contains("Shenzhen University"));

        Ui.tap(usually, R.id.flCompanyLocation);
        SelectAddressActivity select = Ui.next(usually);
        ListView places = Ui.find(select.findViewById(R.id.listView), ListView.class);
        // At least two rows are needed because the row at index 1 is the one taken below.
        TestServer.waitFor(() -> places.getAdapter().getCount() > 1);
        Ui.clickItem(places, 1);
        // Builds a view for row 1 from the adapter and taps its confirm button, after which the
        // picker's result is handed back.
        places.getAdapter().getView(1, null, places).findViewById(R.id.tvOk).performClick();
        Ui.returnResult(usually, select);
        // Read before submitting so it can be compared with what the server stores.
        String company = Ui.text(usually, R.id.tvCompanyLocation);
        Ui.tap(usually, R.id.flHomeTime);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Ui.tap(usually, R.id.btStartNewLine);
        TestServer.waitFor(() -> Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "信息提交成功！") != null);
        // Three seconds on the clock let the success dialog's delayed step run, after which the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(usually.isFinishing());
        // The shown text ends with the stored title, so the title the server keeps is a suffix of
        // what was displayed.
        assertTrue(company.endsWith(stored("company").getString("title")));
        assertEquals("09:00:00", stored("home").getString("start_time"));
    }

    @Test
    public void aPassengerIsAddedToTheList() throws Exception {
        MyUsuallyActivity usually = Robolectric.buildActivity(MyUsuallyActivity.class).setup().get();
        Ui.tap(usually, R.id.tvTab2);
        ListView list = (ListView) usually.findViewById(R.id.listView);
        // One seeded passenger is expected before the new one is added.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        Ui.tap(usually, R.id.addPassenger);
        EditPassengerActivity edit = Ui.next(usually);
        ((EditText) edit.findViewById(R.id.etName)).setText("张三");
        ((EditText) edit.findViewById(R.id.etIdCard)).setText("440301199001011234");
        ((EditText) edit.findViewById(R.id.etPhone)).setText("13900001111");
        Ui.tap(edit, R.id.tvSumbit);
        TestServer.waitFor(edit::isFinishing);
        Ui.returnResult(usually, edit);
        // After the result is handed back, the list holds two rows, with the new passenger at
        // index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(Views.text(list.getAdapter().getView(1, null, list), "张三"));
        JSONArray passengers = new JSONObject(TestServer.server.user("13800000000")).getJSONArray("passengers");
        // On the server the new passenger is second as well, with the ID number stored under
        // "card".
        assertEquals("440301199001011234", passengers.getJSONObject(1).getString("card"));
    }

    @Test
    public void changingOnlyAPassengersPhoneKeepsTheirNameAndCard() throws Exception {
        MyUsuallyActivity usually = Robolectric.buildActivity(MyUsuallyActivity.class).setup().get();
        Ui.tap(usually, R.id.tvTab2);
        ListView list = (ListView) usually.findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvEdit).performClick();
        EditPassengerActivity edit = Ui.next(usually);
        ((EditText) edit.findViewById(R.id.etPhone)).setText("13900002222");
        Ui.tap(edit, R.id.tvSumbit);
        TestServer.waitFor(edit::isFinishing);

        // A new activity loads the list from the server again, so the name and card shown there
        // prove they survived the phone-only edit.
        MyUsuallyActivity again = Robolectric.buildActivity(MyUsuallyActivity.class).setup().get();
        Ui.tap(again, R.id.tvTab2);
        ListView reloaded = (ListView) again.findViewById(R.id.listView);
        TestServer.waitFor(() -> reloaded.getAdapter().getCount() > 0);
        assertNotNull(Views.text(reloaded.getAdapter().getView(0, null, reloaded), "Demo Rider"));
        assertNotNull(Views.text(reloaded.getAdapter().getView(0, null, reloaded), "身份证号 110101199001011234"));
        assertEquals("13900002222", new JSONObject(TestServer.server.user("13800000000")).getJSONArray("passengers")
                .getJSONObject(0).getString("mobile"));
    }

    @Test
    public void thePassengerFormSaysWhatIsMissing() {
        EditPassengerActivity edit = Robolectric.buildActivity(EditPassengerActivity.class).setup().get();
        // An empty form is rejected on the name first.
        Ui.tap(edit, R.id.tvSumbit);
        assertEquals("请填写名字", Views.toast());
        ((EditText) edit.findViewById(R.id.etName)).setText("张三");
        ((EditText) edit.findViewById(R.id.etIdCard)).setText("440301199001011234");
        ((EditText) edit.findViewById(R.id.etPhone)).setText("1390000");
        // A seven-digit phone is the only bad field left, so its toast is shown and the form stays
        // open.
        Ui.tap(edit, R.id.tvSumbit);
        assertEquals("请输入正确手机号码", Views.toast());
        assertFalse(edit.isFinishing());
    }
}
