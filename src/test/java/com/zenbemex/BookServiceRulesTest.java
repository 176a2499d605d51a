/*
 * Exercises BookService's rules directly against the server that ServerTestBase prepares, with no
 * screens involved. The tests cover registration and password login, SMS login of a new phone, a
 * booking's listed and cancelled state, a coupon leaving the usable list, cash back coming off the
 * balance, and binding a collar id. Each test changes something through one service call and reads
 * the effect back through another. The book helper saves one fixed booking, with or without a
 * coupon and cash back, and returns its id.
 */
package com.zenbemex;

import com.zenbemex.entity.Coupon;
import com.zenbemex.entity.Reservation;
import com.zenbemex.service.BookService;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, through BookService as the app calls it, against the backend stand-in. */
public class BookServiceRulesTest extends ServerTestBase {

    /**
     * One service instance serves every test; its calls go to the server that ServerTestBase sets
     * up.
     */
    private final BookService bs = new BookService();

    @Test
    public void registrationStoresThePasswordThatLoginChecks() throws Exception {
        // The code request has to come first, so that smsCode can read back the code sent to this
        // phone; a wrong code is then refused with a bare false result.
        bs.getAuthCode("13911112222", "1");
        assertEquals("{\"result\":false}", bs.saveRegister("13911112222", "000000x", "secret"));
        String reply = bs.saveRegister("13911112222", smsCode("13911112222"), "secret");
        assertTrue(reply, reply.startsWith("{\"result\":true,\"message\":\""));
        // The new userid is the text between "message":" and the next quote; the test expects 32
        // characters, and login echoes the same id.
        String userid = reply.split("\"message\":\"")[1].split("\"")[0];
        assertEquals(32, userid.length());
        assertEquals("{\"data\":null,\"userid\":\"" + userid + "\"}", bs.saveLogin("13911112222", "secret"));
        assertTrue(bs.saveLogin("13911112222", "wrong").contains("\"result\":false"));
    }

    @Test
    public void smsLoginRegistersANewPhone() throws Exception {
        bs.getAuthCode("13733334444", "2");
        assertTrue(bs.saveLoginSmS("13733334444", "000000x").contains("\"result\":false"));
        String reply = bs.saveLoginSmS("13733334444", smsCode("13733334444"));
        // The pattern takes the whole reply: a true result whose message is exactly 32 word
        // characters.
        assertTrue(reply, reply.matches("\\{\"result\":true,\"message\":\"\\w{32}\"}"));
    }

    @Test
    public void aSavedBookingIsListedAndOnceCancelledShowsState4() throws Exception {
        // Booking with no coupon and "0" cash back; page "1" of the list must then have this
        // booking first, in state 1.
        String rsid = book(null, "0");
        List<Reservation> list = bs.getMyBookList(USER, "1");
        assertEquals(rsid, list.get(0).getRsid());
        assertEquals(1, list.get(0).getState());
        // Cancelling with a reason turns the booking's state to 4 and stores the reason as its
        // cancle text.
        bs.saveCancelBook(rsid, "时间冲突");
        Reservation rv = bs.getReservation(rsid);
        assertEquals(4, rv.getState());
        assertEquals("时间冲突", rv.getCancle());
    }

    @Test
    public void aUsedCouponLeavesTheUsableList() throws Exception {
        // The seed user holds coupon NEW10 for a 120 booking; after a booking uses it, the coupon
        // must no longer be offered.
        assertTrue(ids(bs.getAvailableCouponList(USER, "1", 120f, 0)).contains("NEW10"));
        book("NEW10", "0");
        assertFalse(ids(bs.getAvailableCouponList(USER, "1", 120f, 0)).contains("NEW10"));
    }

    @Test
    public void cashBackUsedComesOffTheSum() throws Exception {
        // The seed balance is 12.5; a booking that spends "5" leaves 12.5 − 5 = 7.5.
        assertEquals(12.5, Double.parseDouble(bs.getReturnCash(USER)), 0.001);
        book(null, "5");
        assertEquals(7.5, Double.parseDouble(bs.getReturnCash(USER)), 0.001);
    }

    @Test
    public void bindingAnUnknownCollarIsRefused() throws Exception {
        // An unknown collar id is refused, and the check still reports none bound; a known id then
        // binds and the check returns it.
        assertEquals("{\"result\":false,\"message\":\"clid not exist\"}", bs.saveBinding(USER, "ZZZZZZ"));
        assertEquals("{\"result\":false,\"message\":\"clid not exist\"}", bs.checkClid(USER));
        assertEquals("{\"result\":true,\"message\":\"updateSuccess\"}", bs.saveBinding(USER, "A1B2C3"));
        assertEquals("{\"result\":true,\"message\":\"A1B2C3\"}", bs.checkClid(USER));
    }

    /**
     * Apart from the two arguments passed in, every value is fixed: same hospital, pet, time and
     * contact, price 120. Cash back is the 22nd argument and the coupon id the 24th.
     */
    private String book(String couponId, String cashBack) throws Exception {
        String reply = bs.saveBook("1001", USER, "豆豆", "12月20日 周日 9:30", 1, "金毛", 1, "2016-05-20", 1,
                "咳嗽", "", "", "", "", "王先生", "13800000000", 1, 120, "", "", "", cashBack, "", couponId,
                120f, null);
        assertTrue(reply, reply.startsWith("{\"result\":true"));
        // The booking id is read from the reply's message, the same way the userid is read in the
        // registration test.
        return reply.split("\"message\":\"")[1].split("\"")[0];
    }

    private static String ids(List<Coupon> coupons) {
        StringBuilder sb = new StringBuilder();
        // The vcids are joined, each followed by a comma, so that the tests can check membership
        // with contains.
        for (Coupon c : coupons) sb.append(c.getVcid()).append(',');
        return sb.toString();
    }
}
