/*
 * Drives the app's network tasks end to end against a local server started by the
 * TestSupport.Server rule, through TestSupport.run, which gives the exception a task ended with,
 * or null when it succeeded. The tests cover refused logins and registrations, the upload,
 * listing, deleting and reporting of readings, a server that stops answering, and SessionTask's
 * renewal of an expired session. State lives in the server and in the session ProfileManager
 * keeps, so tests that use session-bound tasks first register and log in a user.
 */
package com.belvetia.bloodpressuretv.task;

import static com.belvetia.bloodpressuretv.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.manager.ProfileManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TServiceClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The tasks and SessionTask against the server stand-in, on the manifest's 127.0.0.1:9090. */
@RunWith(RobolectricTestRunner.class)
public class SessionTaskTest {

    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** Registers the number with the SMS code the stand-in made, logs in, gives the user id. */
    private int register(String phone) {
        server.register(phone);
        return server.login(phone);
    }

    private static BloodPressInfo reading(int high, int low, long time) {
        BloodPressInfo bp = new BloodPressInfo();
        bp.high_press = String.valueOf(high);
        bp.low_press = String.valueOf(low);
        bp.heart_rate = "70";
        bp.level = 2;
        bp.time_n = time;
        return bp;
    }

    /**
     * Builds the RPC class of the same name, which UploadBloodPressListTask takes as it is; the
     * qualified name avoids a clash with the imported app bean.
     */
    private static com.belvetia.bloodpressure.rpc.BloodPressInfo rpcReading(int high, int low, long time) {
        com.belvetia.bloodpressure.rpc.BloodPressInfo bp = new com.belvetia.bloodpressure.rpc.BloodPressInfo();
        bp.high_press = String.valueOf(high);
        bp.low_press = String.valueOf(low);
        bp.heart_rate = "80";
        bp.level = 3;
        bp.time_n = time;
        return bp;
    }

    @Test
    public void wrongLoginIsRefused() {
        register(PHONE);
        // An unknown number and a known number with the wrong password must both give the same
        // exception type.
        assertTrue(run(new LoginTask(context, "13900139000", "", 7)) instanceof WrongUsernameOrPasswordException);
        assertTrue(run(new LoginTask(context, PHONE, "other", 7)) instanceof WrongUsernameOrPasswordException);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndANumberRegistersOnce() {
        assertNull(run(new GetPhoneCodeTask(context, PHONE, 7)));
        String code = server.stub.lastCode(PHONE);
        // Picks a code that surely differs from the one sent: only when the sent code is all zeros
        // does it fall back to all ones.
        String wrong = "000000".equals(code) ? "111111" : "000000";
        assertTrue(run(new RegisterByPhoneTask(context, PHONE, "", wrong, "")) instanceof InvalidIdentifyingCodeException);
        assertNull(run(new RegisterByPhoneTask(context, PHONE, "", code, "")));
        // A fresh code is requested so that the second attempt passes the code check and can fail
        // only as a duplicate number.
        assertNull(run(new GetPhoneCodeTask(context, PHONE, 7)));
        Exception again = run(new RegisterByPhoneTask(context, PHONE, "", server.stub.lastCode(PHONE), ""));
        assertTrue(again instanceof DuplicateUsernameException);
    }

    @Test
    public void readingsGoUpComeDownAndAreDeleted() throws Exception {
        int user = register(PHONE);
        long now = System.currentTimeMillis() / 1000;
        UploadBloodPressureTask one = new UploadBloodPressureTask(context, reading(120, 80, now - 40 * 86400));
        assertNull(run(one));
        List<com.belvetia.bloodpressure.rpc.BloodPressInfo> list = new ArrayList<>();
        list.add(rpcReading(130, 85, now - 86400));
        list.add(rpcReading(140, 90, now));
        assertNull(run(new UploadBloodPressListTask(context, list)));

        // Zero for both bounds lists every reading of the user: one single upload plus two from
        // the list give 3, with the first upload at index 0.
        GetBloodPressTask all = new GetBloodPressTask(context, 0, 0, user);
        assertNull(run(all));
        assertEquals(3, all.getBloodPressList().size());
        BloodPressInfo first = all.getBloodPressList().get(0);
        assertEquals(one.getBpId(), first.id);
        assertEquals("120", first.high_press);
        assertEquals(user, first.user_id);
        // With the first reading's id as both bounds, only the other two come back, so the reading
        // named by the bounds is left out.
        GetBloodPressTask outside = new GetBloodPressTask(context, one.getBpId(), one.getBpId(), user);
        assertNull(run(outside));
        assertEquals(2, outside.getBloodPressList().size());

        assertNull(run(new DeleteBloodPressTask(context, Collections.singletonList(one.getBpId()))));
        assertNull(run(all = new GetBloodPressTask(context, 0, 0, user)));
        assertEquals(2, all.getBloodPressList().size());
        assertEquals("130", all.getBloodPressList().get(0).high_press);

        OperateHealthReportTask reports = new OperateHealthReportTask(context, 4, null);
        assertNull(run(reports));
        HealthReport sample = reports.getHealthReportList().get(reports.getHealthReportList().size() - 1);
        assertEquals(4, sample.getType());
        // The page counts the 2 remaining readings, 130/85 and 140/90: average high 270 / 2 = 135,
        // average low 175 / 2 = 87.5, cut to 87 by integer division.
        try (InputStream in = new URL(sample.getUrl() + "&apptype=tv").openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("测量次数: 2") && page.contains("平均血压: 135/87"));
        }

        assertNull(run(new LogoutTask(context)));
        assertTrue(run(new GetBloodPressTask(context, 0, 0, user)) instanceof UserNotLoginException);
    }

    @Test
    public void stoppedServerFailsAsTimeout() {
        GetBannerTask banners = new GetBannerTask(context);
        assertNull(run(banners));
        assertTrue(banners.getBannerList().get(0).getImg_url().get(0).startsWith("http://127.0.0.1:9091/"));
        server.stub.stop();
        server.stub = null;
        // With nothing listening, the failed call reaches the caller as TimeoutException.
        assertTrue(run(new GetBannerTask(context)) instanceof TimeoutException);
    }

    @Test
    public void expiredSessionIsRenewedOnceAndTheUserLoggedInAgain() throws Exception {
        int user = register(PHONE);
        assertNull(run(new UploadBloodPressureTask(context, reading(118, 76, 1700000000L))));
        String old = ProfileManager.getInstance().getSession(context);
        // The server now rejects the old session; SessionTask must get a new one and retry, so the
        // read still succeeds and ProfileManager holds a different session afterwards.
        server.stub.expireSession(old);
        GetBloodPressTask get = new GetBloodPressTask(context, 0, 0, user);
        assertNull(run(get));
        assertEquals(1, get.getBloodPressList().size());
        assertNotEquals(old, ProfileManager.getInstance().getSession(context));

        // a restarted stand-in knows neither the session nor the saved user
        server.stub.stop();
        server.stub = StubServer.start(9090, 9091);
        // Banners still load from the restarted server, while the reading list, which needs the
        // user, fails with UserNotLoginException.
        assertNull(run(new GetBannerTask(context)));
        assertTrue(run(new GetBloodPressTask(context, 0, 0, user)) instanceof UserNotLoginException);

        final int[] calls = new int[1];
        // process always throws SessionExpiredException here; SessionTask renews and retries once,
        // so process runs exactly twice and the second exception is the one returned.
        Exception twice = run(new SessionTask(context) {
            @Override
            protected void process(TServiceClient client, String session) throws SessionExpiredException {
                calls[0]++;
                throw new SessionExpiredException("expired");
            }
        });
        assertTrue(twice instanceof SessionExpiredException);
        assertEquals(2, calls[0]);
    }
}
