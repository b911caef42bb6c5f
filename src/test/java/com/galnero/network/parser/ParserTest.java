/*
 * Feeds raw reply bodies to the parsers and checks the fields they fill. Each body is an envelope
 * of ret, msg and data, and each parser reads data into fields of its own.
 */
package com.galnero.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void loginReplyIsReadFromTheEnvelope() {
        LoginParser parser = new LoginParser();
        parser.parser("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"user_id\":12,\"mobile\":\"13800000000\","
                + "\"token\":\"t-12\",\"rongcloud_param\":{\"token\":\"12\",\"expire_time\":\"2026-12-31 00:00:00\"}}}");
        // rongcloudToken comes from the token nested inside rongcloud_param, not from the outer
        // token "t-12".
        assertEquals(12, parser.userId);
        assertEquals("t-12", parser.token);
        assertEquals("12", parser.rongcloudToken);
    }

    @Test
    public void refundReplyWithAnErrorRetStillCarriesItsData() {
        RefundAmountParser parser = new RefundAmountParser();
        parser.parser("{\"ret\":10020126,\"msg\":\"part\",\"data\":{\"refund_amount\":1200,"
                + "\"fail_info_list\":[{\"start_date\":\"2026-12-18\"}]}}");
        // A nonzero ret still leaves msg and data read; refund_amount 1200 becomes the double
        // 1200.0.
        assertEquals("part", parser.msg);
        assertEquals(1200.0, parser.info.refundAmount, 0);
        assertEquals("2026-12-18", parser.info.failInfoList.get(0).startDate);
    }

    @Test
    public void aBodyThatIsNotJsonLeavesTheParserEmpty() {
        AdListParser parser = new AdListParser();
        // A body that is not JSON leaves imgList null instead of throwing. A valid reply with an
        // empty ad_list gives an empty list, so null and empty stay distinguishable.
        parser.parser("<html>");
        assertNull(parser.imgList);
        parser.parser("{\"ret\":0,\"msg\":\"\",\"data\":{\"ad_list\":[]}}");
        assertTrue(parser.imgList.isEmpty());
    }
}
