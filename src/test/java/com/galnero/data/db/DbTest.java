/*
 * Checks the two local tables through their static helpers under Robolectric. In the user table, a
 * user is identified by userId, and saving an id again replaces that user's fields. In the ticket
 * table, one call with a comma-joined list of codes sets the check state of each code. Each test
 * writes through the save methods and reads back through the getters, so it relies only on what
 * the helpers return.
 */
package com.galnero.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnero.entity.TicketInfo;
import com.galnero.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    @Test
    public void userIsSavedOverwrittenAndCleared() {
        // A user with id 0 is expected to be refused: the save returns 0 and nothing can be read
        // back afterwards.
        assertEquals(0, UserInfoDB.saveUserInfo(user(0, "13800000000")));
        assertNull(UserInfoDB.getUserInfo());

        // The same id 7 is saved twice; the second save must replace mobile and nickname rather
        // than add a second row.
        UserInfoDB.saveUserInfo(user(7, "13800000000"));
        UserInfo second = user(7, "13900000000");
        second.nickname = "abc";
        UserInfoDB.saveUserInfo(second);

        UserInfo read = UserInfoDB.getUserInfo();
        assertEquals(7, read.userId);
        assertEquals("13900000000", read.mobile);
        assertEquals("abc", read.nickname);
        // hasUserInfo matches by id: 7 was stored, 8 never was.
        assertTrue(UserInfoDB.hasUserInfo(7));
        assertFalse(UserInfoDB.hasUserInfo(8));

        UserInfoDB.clearUserInfo();
        assertNull(UserInfoDB.getUserInfo());
    }

    @Test
    public void savingAUserAgainLeavesAnEarlierUsersRowWhole() {
        // getUserInfo is expected to return the earliest saved row. User 8, saved first, must
        // still come back whole, thumb_avatar included, after user 7 is saved twice.
        UserInfo earlier = user(8, "13700000000");
        earlier.thumb_avatar = "http://img/8_s.png";
        UserInfoDB.saveUserInfo(earlier);
        UserInfoDB.saveUserInfo(user(7, "13800000000"));
        UserInfoDB.saveUserInfo(user(7, "13900000000"));

        UserInfo first = UserInfoDB.getUserInfo();
        assertEquals(8, first.userId);
        assertEquals("13700000000", first.mobile);
        assertEquals("http://img/8_s.png", first.thumb_avatar);
    }

    @Test
    public void ticketStateUpdatesEveryCodeOfAJoinedList() {
        TicketInfoDB.saveTicketList(Arrays.asList(ticket("A1"), ticket("B2"), ticket("C3")));

        // The list "A1,,B2" has an empty entry between two commas. A1 and B2 must become checked
        // ("1") and C3 must stay "0". The empty code must add no row: the size stays 3 and
        // hasTicketInfo("") is false.
        TicketInfoDB.updateTicketState("A1,,B2", 1);

        assertEquals("1", TicketInfoDB.getTicketInfo("A1").isChecked);
        assertEquals("1", TicketInfoDB.getTicketInfo("B2").isChecked);
        assertEquals("0", TicketInfoDB.getTicketInfo("C3").isChecked);
        assertEquals(3, TicketInfoDB.getTicketList().size());
        assertFalse(TicketInfoDB.hasTicketInfo(""));

        TicketInfoDB.clearTable();
        // Once the table is cleared, the list getter returns null, not an empty list.
        assertNull(TicketInfoDB.getTicketList());
    }

    private static UserInfo user(long id, String mobile) {
        UserInfo u = new UserInfo();
        u.userId = id;
        u.mobile = mobile;
        return u;
    }

    /**
     * Every ticket starts unchecked ("0") on line L1, so the update test can tell which codes
     * changed.
     */
    private static TicketInfo ticket(String code) {
        TicketInfo t = new TicketInfo();
        t.ticketCode = code;
        t.lineCode = "L1";
        t.isChecked = "0";
        t.startDate = "2026-12-17";
        return t;
    }
}
