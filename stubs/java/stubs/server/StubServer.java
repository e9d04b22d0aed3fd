package stubs.server;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.OtherService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;

/**
 * Stand-in for the app's RPC server, which is not available, and for the SMS gateway it uses.
 * It serves BloodPressService and OtherService (rpc.thrift) on 127.0.0.1, binary protocol,
 * multiplexed by service name as task/SessionTask calls them, and answers from its own state,
 * kept in memory: sessions, accounts registered by phone number with their profile and
 * readings. Banners, health tips, goods and content items come from stubs/data/content.properties;
 * the pages and images their URLs point to, and the health-report pages, are served over plain
 * HTTP by {@link StubPages}.
 * <p>
 * Tests call {@link #start}, {@link #stop}, {@link #lastCode} (the SMS that was "sent") and
 * {@link #expireSession}; {@link #main} runs it on 9090 (RPC) and 9091 (HTTP).
 */
public class StubServer implements BloodPressService.Iface, OtherService.Iface {

    static final String HOST = "127.0.0.1";
    static final File DATA = new File("stubs/data/content.properties");
    private static final int PAGE_SIZE = 10;

    static class Account {
        int id;
        String phone;
        String passwordMd5;
        UserInfo profile;
        final List<BloodPressInfo> readings = new ArrayList<>();
    }

    final Properties data = new Properties();
    final String httpBase;
    /** Session to logged-in user id, 0 when nobody is logged in on it. */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextReadingId = 1;
    private TServer server;
    private StubPages pages;

    private StubServer(int httpPort) throws Exception {
        httpBase = "http://" + HOST + ":" + httpPort;
        try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    /** Starts both servers on 127.0.0.1; they accept calls once this returns. */
    public static StubServer start(int port, int httpPort) throws Exception {
        StubServer stub = new StubServer(httpPort);
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("BloodPressService", new BloodPressService.Processor<>(stub));
        processor.registerProcessor("OtherService", new OtherService.Processor<>(stub));
        TServerSocket socket = new TServerSocket(new InetSocketAddress(HOST, port));
        stub.server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(processor));
        Thread thread = new Thread(stub.server::serve, "stub-rpc");
        thread.setDaemon(true);
        thread.start();
        stub.pages = new StubPages(stub, httpPort);
        return stub;
    }

    public void stop() {
        server.stop();
        pages.stop();
    }

    /** The last SMS code made for the number, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Forgets the session, as the server does when one expires. */
    public synchronized void expireSession(String session) {
        sessions.remove(session);
    }

    public static void main(String[] args) throws Exception {
        start(9090, 9091);
        System.out.println("Server stand-in: RPC on " + HOST + ":9090, HTTP on " + HOST + ":9091");
        Thread.currentThread().join();
    }

    // ---- sessions and accounts

    private int user(String session) throws SessionExpiredException {
        Integer user = sessions.get(session);
        if (user == null) {
            throw new SessionExpiredException("会话已过期");
        }
        return user;
    }

    private Account account(String session) throws SessionExpiredException, UserNotLoginException {
        int user = user(session);
        if (user == 0) {
            throw new UserNotLoginException("用户未登录");
        }
        return byId.get(user);
    }

    @Override
    public synchronized String getSession() {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, 0);
        return session;
    }

    /**
     * The token must be AESUtil.encryptHex(session, username, MD5 hex of the password). type (the
     * app logs in by phone number, type 7, after a registration type 0) is not told apart.
     */
    @Override
    public synchronized String login(String session, String username, String password, int type)
            throws SessionExpiredException, WrongUsernameOrPasswordException {
        user(session);
        Account account = byPhone.get(username);
        if (account == null
                || !new AESUtil().encryptHex(session, username, account.passwordMd5).equals(password)) {
            throw new WrongUsernameOrPasswordException("用户名或密码错误");
        }
        sessions.put(session, account.id);
        return String.valueOf(account.id);
    }

    @Override
    public synchronized void logout(String session) throws SessionExpiredException, UserNotLoginException {
        account(session);
        sessions.put(session, 0);
    }

    /** The SMS gateway stand-in: the code goes to the console. A newer code replaces the last. */
    @Override
    public synchronized void getIdentifyingCode(String session, String phoneNumber, int type)
            throws SessionExpiredException {
        user(session);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phoneNumber, code);
        System.out.println("[SMS to " + phoneNumber + "] identifying code " + code);
    }

    /**
     * password is AESUtil.encryptHex(MD5 hex of the password, number, session); the server takes
     * the MD5 back out (AES under the key MD5(number + session)) to check later logins.
     */
    @Override
    public synchronized void registByPhoneNumber(String session, String phoneNumber, String password,
            String identifyingCode, String inviteCode) throws SessionExpiredException,
            InvalidIdentifyingCodeException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        user(session);
        if (identifyingCode == null || !identifyingCode.equals(codes.get(phoneNumber))) {
            throw new InvalidIdentifyingCodeException("验证码错误");
        }
        codes.remove(phoneNumber);
        if (byPhone.containsKey(phoneNumber)) {
            throw new DuplicateUsernameException("该手机号已注册");
        }
        Account account = new Account();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest((phoneNumber + session).getBytes(StandardCharsets.UTF_8)), "AES"));
            account.passwordMd5 = new String(cipher.doFinal(HexFormat.of().parseHex(password)),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new WrongUsernameOrPasswordException("密码无效");
        }
        account.id = byId.size() + 1;
        account.phone = phoneNumber;
        byPhone.put(phoneNumber, account);
        byId.put(account.id, account);
        sessions.put(session, account.id);
    }

    @Override
    public synchronized void setUserInfo(String session, UserInfo userInfo)
            throws SessionExpiredException, UserNotLoginException {
        account(session).profile = userInfo;
    }

    // ---- readings

    private int store(Account account, BloodPressInfo bp) {
        bp.id = nextReadingId++;
        bp.user_id = account.id;
        account.readings.add(bp);
        return bp.id;
    }

    @Override
    public synchronized int uploadBloodPress(String session, BloodPressInfo bloodPress)
            throws SessionExpiredException, UserNotLoginException {
        return store(account(session), bloodPress);
    }

    @Override
    public synchronized void uploadBloodPressList(String session, List<BloodPressInfo> list)
            throws SessionExpiredException, UserNotLoginException {
        Account account = account(session);
        for (BloodPressInfo bp : list) {
            store(account, bp);
        }
    }

    /** Answers the readings of the user whose id the app sends; an id with no account has none. */
    @Override
    public synchronized List<BloodPressInfo> getBloodPress(String session, int minId, int maxId, int userId)
            throws SessionExpiredException, UserNotLoginException {
        account(session);
        List<BloodPressInfo> list = new ArrayList<>();
        Account user = byId.get(userId);
        for (BloodPressInfo bp : user == null ? new ArrayList<BloodPressInfo>() : user.readings) {
            if (bp.id < minId || bp.id > maxId) {
                list.add(bp);
            }
        }
        return list;
    }

    @Override
    public synchronized void deleteBloodPress(String session, List<Integer> ids)
            throws SessionExpiredException, UserNotLoginException {
        account(session).readings.removeIf(bp -> ids.contains(bp.id));
    }

    // ---- health reports

    /**
     * Type 4 lists the user's reports: one weekly (Monday to Sunday) and one monthly report for
     * every week and month holding readings, and the sample report over all of them.
     */
    @Override
    public synchronized List<HealthReport> operateHealthReport(String session, byte type, HealthReport report)
            throws AException, SessionExpiredException, UserNotLoginException {
        Account account = account(session);
        if (type != 4) {
            throw new AException("不支持的操作");
        }
        ZoneId zone = ZoneId.systemDefault();
        TreeSet<LocalDate> weeks = new TreeSet<>();
        TreeSet<LocalDate> months = new TreeSet<>();
        long first = Long.MAX_VALUE;
        long last = 0;
        for (BloodPressInfo bp : account.readings) {
            LocalDate day = Instant.ofEpochSecond(bp.time_n).atZone(zone).toLocalDate();
            weeks.add(day.minusDays(day.getDayOfWeek().getValue() - 1));
            months.add(day.withDayOfMonth(1));
            first = Math.min(first, bp.time_n);
            last = Math.max(last, bp.time_n);
        }
        List<HealthReport> list = new ArrayList<>();
        for (LocalDate week : weeks) {
            list.add(report(account, 1, week, week.plus(1, ChronoUnit.WEEKS), zone));
        }
        for (LocalDate month : months) {
            list.add(report(account, 2, month, month.plusMonths(1), zone));
        }
        if (account.readings.isEmpty()) {
            first = last = System.currentTimeMillis() / 1000;
        }
        list.add(report(account, 4, first, last));
        return list;
    }

    private HealthReport report(Account account, int type, LocalDate from, LocalDate to, ZoneId zone) {
        return report(account, type, from.atStartOfDay(zone).toEpochSecond(),
                to.atStartOfDay(zone).toEpochSecond() - 1);
    }

    private HealthReport report(Account account, int type, long begin, long end) {
        return new HealthReport(type, httpBase + "/report?user=" + account.id + "&type=" + type
                + "&begin=" + begin + "&end=" + end, begin, end);
    }

    // ---- content of stubs/data/content.properties

    /** A value starting with '/' is a path served by StubPages. */
    String value(String key) {
        String value = data.getProperty(key);
        return value != null && value.startsWith("/") ? httpBase + value : value;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    private List<CommonText> texts(String prefix) {
        List<CommonText> list = new ArrayList<>();
        for (int i = 1; data.containsKey(prefix + i + ".title"); i++) {
            String date = data.getProperty(prefix + i + ".date");
            list.add(new CommonText(data.getProperty(prefix + i + ".title"),
                    data.getProperty(prefix + i + ".content"),
                    date == null ? 0 : LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                    Collections.singletonList(value(prefix + i + ".image")),
                    data.getProperty(prefix + i + ".type")));
        }
        return list;
    }

    @Override
    public synchronized List<CommonText> getBanner(String session) throws SessionExpiredException {
        user(session);
        return texts("banner.");
    }

    @Override
    public synchronized List<CommonText> getHealthKnowledge(String session, tType type, int page)
            throws SessionExpiredException {
        user(session);
        return type == tType.tips ? page(texts("tip."), page) : new ArrayList<>();
    }

    @Override
    public synchronized List<GoodsInfo> getGoodsList(String session, int page) throws SessionExpiredException {
        user(session);
        List<GoodsInfo> list = new ArrayList<>();
        for (int i = 1; data.containsKey("goods." + i + ".title"); i++) {
            list.add(new GoodsInfo(i, data.getProperty("goods." + i + ".title"),
                    data.getProperty("goods." + i + ".content"), data.getProperty("goods." + i + ".price"),
                    value("goods." + i + ".image"), httpBase + "/goods?id=" + i));
        }
        return page(list, page);
    }

    /** Answers each requested key found under content.KEY; unknown keys are left out. */
    @Override
    public synchronized Map<String, String> getContent(String session, Map<String, String> params)
            throws SessionExpiredException {
        user(session);
        Map<String, String> result = new HashMap<>();
        for (String key : params.keySet()) {
            if (data.containsKey("content." + key)) {
                result.put(key, value("content." + key));
            }
        }
        return result;
    }
}
