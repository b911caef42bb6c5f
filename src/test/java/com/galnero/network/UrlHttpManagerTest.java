/*
 * Calls UrlHttpManager against the test server and records each callback under the token passed
 * with the request. This lets several requests run at once and be awaited together. replies keeps
 * each ResultData delivered to onSuccess, and failures keeps the response code of each onFailure.
 */
package com.galnero.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnero.TestServer;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.CommonDataParser;
import com.galnero.network.parser.ResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlHttpManagerTest {

    private final Map<Integer, ResultData> replies = new HashMap<>();
    private final Map<Integer, Integer> failures = new HashMap<>();

    /**
     * One listener serves every request, so the token is the only link between a request and its
     * reply.
     */
    private final UrlHttpListener<String> listener = new UrlHttpListener<String>() {
        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            replies.put(token, resultData);
        }

        @Override
        public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            failures.put(token, responseCode);
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void commonDataAndAdsComeFromTheServer() {
        UrlHttpManager.getInstance().getCommonData(listener, 1);
        // Besides the listener, getAdList takes 3 before the token; only token 2 is used to find
        // its reply.
        UrlHttpManager.getInstance().getAdList(listener, 3, 2);
        // Waits until both replies have arrived, in whichever order.
        TestServer.waitFor(() -> replies.size() == 2);

        ResultData common = replies.get(1);
        assertTrue(common.isSuccess());
        CommonDataParser commonParser = (CommonDataParser) common.mParser;
        assertEquals(15, commonParser.commonDataInfo.orderKeepTime);

        AdListParser ads = (AdListParser) replies.get(2).mParser;
        assertEquals(1, ads.imgList.size());
        assertEquals(1, ads.imgList.get(0).getId());
    }

    @Test
    public void aCallThatNeedsALoginAnswersWithItsRetCode() {
        UrlHttpManager.getInstance().getUserInfo(listener, 3);
        // Waits on either map, so the wait ends whichever callback fires.
        TestServer.waitFor(() -> replies.containsKey(3) || failures.containsKey(3));
        // A call made without a login still arrives at onSuccess. The server's ret 8001 appears as
        // the ResultData code, with isSuccess false.
        assertNotNull(replies.get(3));
        assertFalse(replies.get(3).isSuccess());
        assertEquals(8001, replies.get(3).code);
    }
}
