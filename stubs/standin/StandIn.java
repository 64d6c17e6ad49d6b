/*
 * Stand-in for the quote server, the WAP news server and the operators' WAP gateways (CMWAP/CTWAP),
 * which can't be had here. One TCP port on 127.0.0.1 only; it never opens an outgoing connection.
 * A connection is told by its first byte: 0x05 = SOCKS5 greeting (then raw frames), '{' = raw
 * frames, anything else = HTTP/1.1 (origin form or proxy absolute form, X-Online-Host honoured).
 * Binary POST bodies are frames and get a frame back; empty POSTs to WML URLs get a WML page, and
 * to .png URLs a chart image drawn from the data.
 * Every reply is computed from the request and the data file (see Market). Nothing here turns paid
 * rights on: RIGHTS is empty, so every user has rights 0 unless test code puts a value in it.
 *
 * Usage: java -cp <classes> standin.StandIn <port|0> [data file, default stubs/market.txt]
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIn {
    /** Rights word per user id (decimal string, e.g. "100000" for an anonymous login). Absent = 0. */
    public static final Map<String, Long> RIGHTS = new ConcurrentHashMap<>();

    private final int wantPort;
    private final String dataPath;
    private Market market;
    private ServerSocket server;
    private Thread acceptor;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Random random = new SecureRandom();

    // sessions and users
    private final Map<Long, String> sessionUser = new ConcurrentHashMap<>();
    private final Map<String, Long> activeKey = new ConcurrentHashMap<>();
    private final Map<String, String> userByPhone = new ConcurrentHashMap<>();
    private final Map<String, LocalDate> registered = new ConcurrentHashMap<>();
    private final Map<String, Integer> logins = new ConcurrentHashMap<>();
    private final Map<String, Integer> pendingCodes = new ConcurrentHashMap<>();

    public StandIn(int port, String dataPath) {
        this.wantPort = port;
        this.dataPath = dataPath;
    }

    /** Loads the data, binds 127.0.0.1 and serves on daemon threads. Returns the bound port. */
    public synchronized int start() throws IOException {
        market = new Market(dataPath);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), wantPort));
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    Thread t = new Thread(() -> serve(s), "standin-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (server.isClosed()) return;
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort());
        return getPort();
    }

    public int getPort() { return server == null ? -1 : server.getLocalPort(); }

    public synchronized void stop() {
        try { if (server != null) server.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) try { s.close(); } catch (IOException ignored) { }
        sockets.clear();
    }

    public static void main(String[] args) throws Exception {
        StandIn s = new StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/market.txt");
        s.start();
        s.acceptor.join();
    }

    static void log(String s) { System.out.println("standin: " + s); }

    // ---------------------------------------------------------------- byte helpers (little-endian)

    static final class Out extends ByteArrayOutputStream {
        Out u8(int v) { write(v); return this; }
        Out u16(int v) { write(v); write(v >> 8); return this; }
        Out i24(int v) { u16(v); write(v >> 16); return this; }
        Out i32(long v) { u16((int) v); u16((int) v >> 16); return this; }
        Out i64(long v) { i32((int) v); i32((int) (v >>> 32)); return this; }
        Out str(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); u16(b.length); write(b, 0, b.length); return this; }
        Out enc(long v) { return i32(Math.max(0, Math.min(v, (1 << 30) - 1))); }
        Out raw(byte[] b) { write(b, 0, b.length); return this; }
    }

    static final class In {
        final byte[] b;
        int p;
        In(byte[] b) { this.b = b; }
        int u8() { return p < b.length ? b[p++] & 255 : 0; }
        int u16() { return u8() | u8() << 8; }
        int i32() { return u16() | u16() << 16; }
        long i64() { return (i32() & 0xFFFFFFFFL) | (long) i32() << 32; }
        String str() { int n = Math.min(u16(), b.length - p); String s = new String(b, p, n, StandardCharsets.UTF_8); p += n; return s; }
    }

    static final class Rec {
        final int id;
        final byte[] data;
        Rec(int id, byte[] data) { this.id = id; this.data = data; }
    }

    static byte[] frame(Map<Integer, byte[]> recs) {
        Out o = new Out();
        o.u8('{');
        boolean first = true;
        for (Map.Entry<Integer, byte[]> e : recs.entrySet()) {
            if (!first) o.u8(':');
            first = false;
            o.u16(e.getKey()).u16(0).u16(e.getValue().length).raw(e.getValue());
        }
        return o.u8('}').toByteArray();
    }

    /** Parses the records of a frame whose '{' has been read; returns null at end of stream. */
    static List<Rec> readFrame(InputStream in) throws IOException {
        List<Rec> l = new ArrayList<>();
        DataInputStream d = new DataInputStream(in);
        while (true) {
            int id = d.readUnsignedByte() | d.readUnsignedByte() << 8;
            d.readUnsignedShort();
            int len = d.readUnsignedByte() | d.readUnsignedByte() << 8;
            byte[] data = new byte[len];
            d.readFully(data);
            l.add(new Rec(id, data));
            int m = d.readUnsignedByte();
            if (m == '}') return l;
            if (m != ':') throw new IOException("bad marker " + m);
        }
    }

    static List<Rec> parseFrame(byte[] body) {
        int i = 0;
        while (i < body.length && body[i] != '{') i++;
        if (i >= body.length) return new ArrayList<>();
        try {
            return readFrame(new ByteArrayInputStream(body, i + 1, body.length - i - 1));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------- transports

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int b = in.read();
            String via = "socket";
            if (b == 5) {
                via = "socks " + socks(in, out);
                b = in.read();
            }
            if (b == '{') {
                while (b == '{') {
                    out.write(process(readFrame(in), via));
                    out.flush();
                    b = in.read();
                }
            } else if (b >= 0) {
                http(in, out, b);
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            sockets.remove(s);
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** SOCKS5: no authentication, accept the CONNECT to any address, then go on on this stream. */
    private static String socks(InputStream in, OutputStream out) throws IOException {
        DataInputStream d = new DataInputStream(in);
        // The client's list of offered methods is skipped, and no-authentication is chosen even
        // when the client did not offer it. A SOCKS5 server answers 0xFF (no acceptable method) in
        // that case.
        d.readFully(new byte[d.readUnsignedByte()]);
        out.write(new byte[] {5, 0});
        out.flush();
        d.readFully(new byte[3]);
        int atyp = d.readUnsignedByte();
        String host;
        if (atyp == 3) {
            byte[] h = new byte[d.readUnsignedByte()];
            d.readFully(h);
            host = new String(h, StandardCharsets.ISO_8859_1);
        } else {
            byte[] a = new byte[atyp == 4 ? 16 : 4];
            d.readFully(a);
            host = InetAddress.getByAddress(a).getHostAddress();
        }
        int port = d.readUnsignedShort();
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
        return host + ":" + port;
    }

    private static String line(InputStream in, int first) throws IOException {
        if (first < 0) return null;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = first; c >= 0 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString("ISO-8859-1");
    }

    private void http(InputStream in, OutputStream out, int b) throws IOException {
        while (b >= 0) {
            String req = line(in, b);
            if (req == null) return;
            if (req.isEmpty()) { b = in.read(); continue; }
            String[] rl = req.split(" ");
            String target = rl.length > 1 ? rl[1] : "/", version = rl.length > 2 ? rl[2] : "HTTP/1.0";
            Map<String, String> h = new HashMap<>();
            for (String hl = line(in, in.read()); hl != null && !hl.isEmpty(); hl = line(in, in.read())) {
                int c = hl.indexOf(':');
                if (c > 0) h.put(hl.substring(0, c).trim().toLowerCase(), hl.substring(c + 1).trim());
            }
            byte[] body = body(in, h);
            String host = h.get("host"), path = target;
            if (target.startsWith("http://")) {
                String rest = target.substring(7);
                int sl = rest.indexOf('/');
                host = sl < 0 ? rest : rest.substring(0, sl);
                path = sl < 0 ? "/" : rest.substring(sl);
            }
            if (h.containsKey("x-online-host")) host = h.get("x-online-host");
            if (host == null) host = "news.example";
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            String label = "http " + rl[0] + " " + target + (h.containsKey("x-online-host") ? " [X-Online-Host: " + host + "]" : "");
            byte[] reply;
            String type;
            if (body.length == 0 && path.endsWith(".png")) {
                reply = market.png(market.view(), path);
                type = "image/png";
                log(label + " -> png " + reply.length + " bytes");
            } else if (body.length == 0 && (path.endsWith(".wml") || path.contains("/wap/"))) {
                Market.View v = market.view();
                reply = market.wml(v, host.endsWith(":80") ? host.substring(0, host.length() - 3) : host, path).getBytes(StandardCharsets.UTF_8);
                type = "text/vnd.wap.wml; charset=utf-8";
                log(label + " -> wml " + reply.length + " bytes");
            } else {
                reply = process(parseFrame(body), label);
                type = "application/octet-stream";
            }
            String conn = h.containsKey("connection") ? h.get("connection") : h.get("proxy-connection");
            boolean close = "close".equalsIgnoreCase(conn) || version.equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(conn);
            String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
                    + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
            if (close) return;
            b = in.read();
        }
    }

    /** The body by Content-Length; none means an empty body (as the JDK sends text fetches). */
    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        String cl = h.get("content-length");
        // A request body sent with chunked transfer coding and no Content-Length is read here as
        // empty, whereas an HTTP/1.1 server must decode chunked request bodies.
        byte[] b = new byte[cl == null ? 0 : Integer.parseInt(cl.trim())];
        new DataInputStream(in).readFully(b);
        return b;
    }

    // ---------------------------------------------------------------- requests

    /** Answers one request frame with one reply frame. */
    byte[] process(List<Rec> recs, String via) {
        long key = 0;
        StringBuilder ids = new StringBuilder();
        Map<Integer, Rec> req = new LinkedHashMap<>();
        for (Rec r : recs) {
            ids.append(' ').append(r.id);
            if (r.id == 2925 && r.data.length >= 8) key = new In(r.data).i64();
            req.putIfAbsent(r.id, r);
        }
        Market.View v = market.view();
        String uid = key != 0 ? sessionUser.get(key) : null;
        long rights = uid == null ? 0 : RIGHTS.getOrDefault(uid, 0L);
        Long active = uid == null ? null : activeKey.get(uid);
        boolean superseded = active != null && active != key;
        Map<Integer, byte[]> out = new LinkedHashMap<>();
        boolean quote = false;
        Rec q = req.containsKey(2200) ? req.get(2200) : req.get(2201);
        if (q != null) {
            List<Market.Sec> m = market.resolve(new In(q.data).str());
            if (m.size() > 1 && req.containsKey(2200)) {
                out.put(2000, matches(m));
                quote = true;
            } else if (m.isEmpty() && req.containsKey(2201)) {
                out.put(2201, new byte[0]);
                quote = true;
            }
        }
        if (!quote) {
            for (Rec r : req.values()) {
                if (r.id == 2207 || r.id == 2925) continue;
                byte[] d;
                try {
                    d = handle(r, v, key, uid, rights);
                } catch (RuntimeException e) {
                    log("error in " + r.id + ": " + e);
                    d = null;
                }
                if (d != null) out.put(r.id, d);
            }
        }
        if (!req.containsKey(1000)) out.put(2207, ticker(v));
        if (superseded) out.put(2907, new byte[] {1});
        StringBuilder got = new StringBuilder();
        for (int id : out.keySet()) got.append(' ').append(id);
        log(via + " ids" + ids + " -> reply" + got);
        return frame(out);
    }

    private byte[] handle(Rec r, Market.View v, long key, String uid, long rights) {
        In in = new In(r.data);
        boolean l2 = (rights >> 7 & 1) != 0;
        switch (r.id) {
            case 1000: {
                String version = in.str();
                boolean update = market.newest != null && !market.newest[1].equals(version);
                return new Out().u16(1).str("127.0.0.1:" + getPort()).u16(0).str(market.notice)
                        .str(update ? market.newest[1] : version).str(update ? market.newest[2] : "").u8(update ? 1 : 0).u8(0).toByteArray();
            }
            case 2926: return login(v, in.i32(), in.str());
            case 2913: return tickerTexts(v);
            case 2902: return new Out().i32(0).u16(0).toByteArray();
            case 2914: {
                int mode = in.u8();
                return market.wml(v, "news.example", "/wap/" + (mode >= 1 && mode <= 3 ? mode : 1) + "/index.wml").getBytes(StandardCharsets.UTF_8);
            }
            case 2903: return smsCode(in.str());
            case 2904: return verify(in.i32(), in.str(), key);
            case 2910: {
                LocalDate since = uid == null ? null : registered.get(uid);
                if (since == null) return new Out().i32(0).i32(0).toByteArray();
                long points = 100 + 10 * ChronoUnit.DAYS.between(since, v.now.toLocalDate()) + 2L * logins.getOrDefault(uid, 0);
                return new Out().i32(points).i32(1 + points / 500).toByteArray();
            }
            case 2908: {
                String own = in.str();
                int n = in.u16();
                boolean ok = userByPhone.containsKey(own) && n > 0;
                for (int i = 0; i < n; i++) {
                    String f = in.str();
                    ok &= f.matches("\\d{11}");
                    if (ok) log("SMS to " + f + ": your friend " + own + " recommends this stock quote app");
                }
                return new Out().u8(ok ? 0 : 1).toByteArray();
            }
            case 2000: return matches(market.resolve(in.str()));
            case 2100: return list(v, in, 2100);
            case 2101: return list(v, in, 2101);
            case 2103: return periodRanking(v, in);
            case 2105: return l2 ? flowRanking(v, in) : null;
            case 2500: return rates(v);
            case 2929: case 2102: return contributions(v, in, r.id == 2929);
            case 2932: return marketOrders(v, in);
            case 2700: case 2701: {
                Market.Sec s = market.one(in.str());
                if (s == null) return new Out().u16(0).toByteArray();
                List<Market.Item> items = r.id == 2700 ? market.live(v, s) : market.mines(v, s);
                Out o = new Out().u16(items.size());
                for (Market.Item i : items) o.i32(i.id).str(i.title);
                return o.toByteArray();
            }
            case 2710: {
                Market.Item i = market.item(v, in.i32());
                return i == null ? new Out().str("资讯").str("该条资讯已不存在。").toByteArray() : new Out().str(i.title).str(i.text).toByteArray();
            }
            default:
        }
        if (r.id < 2200 || r.id > 2206 && r.id < 2915 || r.id > 2931) return null;
        Market.Sec s = market.one(in.str());
        if (s == null) return null;
        if (r.id >= 2918 && r.id <= 2920 && !l2) return new Out().u16(0).toByteArray();
        if (r.id >= 2915 && !l2) return null;
        switch (r.id) {
            case 2200: return quoteHead(v, s);
            case 2201: return ticks(v, s, in.i32());
            case 2202: { int period = in.u8(); in.i32(); return kline(v, s, period, in.u16()); }
            case 2203: return snapshot(v, s);
            case 2204: return book(v, s);
            case 2205: { in.i32(); return trades(v, s, in.u16()); }
            case 2206: return breadth(v, s);
            case 2915: return deepBook(v, s);
            case 2917: return queues(v, s);
            case 2918: case 2919: case 2920: { in.i32(); return dde(v, s, r.id, in.u16()); }
            case 2922: case 2923: case 2924: return series(v, s, r.id, in.i32());
            case 2930: return badges(v, s);
            case 2931: return stockOrders(v, s);
            default: return null;
        }
    }

    /** Field 2000: u16 n, n x {str code, str name} (at most 40). */
    private static byte[] matches(List<Market.Sec> m) {
        Out o = new Out().u16(Math.min(m.size(), 40));
        for (Market.Sec s : m.subList(0, Math.min(m.size(), 40))) o.str(s.code).str(s.name);
        return o.toByteArray();
    }

    private static int c16(long v) { return (int) Math.max(-32000, Math.min(32000, v)); }

    // ---------------------------------------------------------------- sessions

    /** Rights word and int[8] info; info[7] = Level-2 expiry (a year on) when bit 7 is set. */
    private static byte[] rights(Out o, long rights, LocalDate day) {
        LocalDate e = day.plusYears(1);
        o.i64(rights).u16(8);
        for (int i = 0; i < 7; i++) o.i32(0);
        return o.i32((rights >> 7 & 1) == 0 ? 0 : (e.getYear() - 2000) << 16 | e.getMonthValue() << 23 | e.getDayOfMonth() << 27).toByteArray();
    }

    private byte[] login(Market.View v, int userId, String phone) {
        String uid = String.valueOf(userId);
        long key;
        do key = random.nextLong() & Long.MAX_VALUE; while (key == 0 || sessionUser.containsKey(key));
        sessionUser.put(key, uid);
        if (registered.containsKey(uid)) {
            activeKey.put(uid, key);
            logins.merge(uid, 1, Integer::sum);
        }
        return rights(new Out().u8(0).i64(key), RIGHTS.getOrDefault(uid, 0L), v.day);
    }

    private byte[] smsCode(String phone) {
        if (!phone.matches("\\d{11}")) return new Out().u8(1).toByteArray();
        int code = 100000 + random.nextInt(900000);
        pendingCodes.put(phone, code);
        log("SMS to " + phone + ": " + code);
        return new Out().u8(0).toByteArray();
    }

    private synchronized byte[] verify(int code, String phone, long key) {
        if (!phone.matches("\\d{11}")) return new Out().u8(4).toByteArray();
        Integer want = pendingCodes.get(phone);
        if (want == null) return new Out().u8(2).toByteArray();
        if (want != code) return new Out().u8(1).toByteArray();
        pendingCodes.remove(phone);
        String uid = userByPhone.get(phone);
        if (uid == null) {
            long id = 100000000L + Long.parseLong(phone.substring(3));
            while (registered.containsKey(String.valueOf(id))) id++;
            uid = String.valueOf(id);
            userByPhone.put(phone, uid);
            registered.put(uid, market.view().now.toLocalDate());
        }
        if (key != 0) {
            sessionUser.put(key, uid);
            activeKey.put(uid, key);
        }
        return rights(new Out().u8(0).i32(Integer.parseInt(uid)), RIGHTS.getOrDefault(uid, 0L), market.view().day);
    }

    // ---------------------------------------------------------------- tickers and texts

    private byte[] ticker(Market.View v) {
        Out o = new Out();
        List<String[]> t = new ArrayList<>();
        for (String[] x : market.tickers) if (market.byCode.containsKey(x[2].toUpperCase())) t.add(x);
        o.u16(t.size());
        for (String[] x : t) {
            Market.Sec s = market.byCode.get(x[2].toUpperCase());
            Market.Day y = v.today(s);
            o.str(x[1]).u8(s.dec).i32(y.last()).i32(y.prev).i32(y.amt());
        }
        return o.toByteArray();
    }

    /** 2913: u16 n, n x {u8 kind, str text}; 1 quote-screen ticker, 2 breadth, 3 list-screen ticker, 4 main-screen ticker. */
    private byte[] tickerTexts(Market.View v) {
        Out o = new Out();
        int n = 0, up = 0, down = 0;
        StringBuilder sum = new StringBuilder();
        for (String[] x : market.tickers) {
            Market.Sec s = market.byCode.get(x[2].toUpperCase());
            if (s == null) continue;
            Market.Day y = v.today(s);
            o.u8(1).str(s.name + " " + Market.fmt(y.last(), s.dec) + " " + Market.fmt(y.last() - y.prev, s.dec) + " " + Market.pct(y.last(), y.prev));
            n++;
            sum.append(s.name).append("报").append(Market.fmt(y.last(), s.dec)).append("点，").append(Market.pct(y.last(), y.prev))
               .append(y.amt() > 0 ? "，成交" + Market.amountText(y.amt()) : "").append("；");
        }
        List<Market.Sec> a = market.category(0);
        for (Market.Sec s : a) { double c = v.change(s); if (c > 0) up++; else if (c < 0) down++; }
        a.sort((x, y) -> Double.compare(v.change(y), v.change(x)));
        StringBuilder top = new StringBuilder("涨幅居前："), bottom = new StringBuilder("跌幅居前：");
        for (int i = 0; i < Math.min(3, a.size()); i++) {
            top.append(a.get(i).name).append(String.format(" %+.2f%% ", v.change(a.get(i)) * 100));
            bottom.append(a.get(a.size() - 1 - i).name).append(String.format(" %+.2f%% ", v.change(a.get(a.size() - 1 - i)) * 100));
        }
        o.u8(2).str("两市样本股上涨" + up + "家，下跌" + down + "家").u8(3).str(top.toString().trim()).u8(3).str(bottom.toString().trim())
         .u8(4).str(sum.append("两市上涨").append(up).append("家，下跌").append(down).append("家。").toString());
        return new Out().u16(n + 4).raw(o.toByteArray()).toByteArray();
    }

    // ---------------------------------------------------------------- single security

    private static int kindByte(Market.Sec s) {
        if (s.indexLike()) return 0;
        switch (s.kind) { case "B": return 2; case "fund": return 3; case "bond": return 4; case "HK": return 5; default: return 1; }
    }

    private byte[] quoteHead(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        int up = s.limited() ? (int) Math.round(y.prev * 1.1) : 0, down = s.limited() ? (int) Math.round(y.prev * 0.9) : 0;
        return new Out().str(s.code).str(s.name).u8(kindByte(s)).u8(s.dec).str(s.py).enc(s.floatLots()).i32(up).i32(down).toByteArray();
    }

    private byte[] ticks(Market.View v, Market.Sec s, int pos) {
        Market.Day y = v.today(s);
        int from = pos > 0 && pos <= y.n ? pos - 1 : 0;
        Out o = new Out().i32(y.prev).i32(y.vol()).i32(0).u8(market.hasMines(v, s) ? 1 : 0).u8(0).i32(y.n).u16(y.n - from);
        for (int i = from; i < y.n; i++) o.i32(Market.slotTime(i)).i32(y.p[i]).i32(y.cv[i]).i32(y.avg(i));
        return o.toByteArray();
    }

    private byte[] kline(Market.View v, Market.Sec s, int period, int bars) {
        List<long[]> l = market.kline(v, s, period, bars);
        Out o = new Out().u16(l.size());
        for (long[] b : l) o.i32(b[0]).i32(b[1]).i32(b[2]).i32(b[3]).i32(b[4]).enc(b[5]).enc(b[6]);
        return o.toByteArray();
    }

    private byte[] snapshot(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        long v5 = 0;
        LocalDate d = v.day;
        for (int i = 0; i < 5; i++) { d = Market.prevDay(d); v5 += Market.dayVol(s, d.toEpochDay()); }
        long ratio = v5 == 0 ? 0 : Math.round(y.vol() * 10000.0 / (v5 / 5.0 * y.n / 241.0));
        long inner = 0;
        for (int i = 0; i < y.n; i++) if (y.dir(i) < 0) inner += y.mv(i); else if (y.dir(i) == 0) inner += y.mv(i) / 2;
        return new Out().i32(y.last()).i32(y.vol()).enc(y.amt()).i32(y.high()).i32(y.low()).i32(y.p[0]).i32(y.prev)
                .enc(s.floatLots()).i32(0).i32(Math.min(ratio, Integer.MAX_VALUE)).i32(0).i32(0).i32(0).i32(0)
                .i32(inner).i32(y.mv(y.n - 1)).toByteArray();
    }

    private static long levelVol(Market.Sec s, Market.Day y, int level) {
        long avg = Math.max(1, y.vol() / 241);
        return Math.max(1, Math.round(avg * (0.2 + 1.5 * Market.uniform(s.seed, y.date.toEpochDay() * 1000 + y.n, 500 + level))));
    }

    private byte[] book(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        Out o = new Out().i32(y.prev).u16(10);
        for (int k = 5; k >= 1; k--) o.i32(y.last() + k).i32(levelVol(s, y, k));
        for (int k = 1; k <= 5; k++) o.i32(Math.max(1, y.last() - k + 1)).i32(levelVol(s, y, 10 + k));
        return o.toByteArray();
    }

    private byte[] trades(Market.View v, Market.Sec s, int count) {
        Market.Day y = v.today(s);
        int from = Math.max(0, y.n - Math.max(1, Math.min(count, 100)));
        Out o = new Out().i32(y.prev).i32(0).u16(y.n - from);
        for (int i = from; i < y.n; i++) o.i32(Market.slotTime(i)).i32(y.p[i]).i32(y.mv(i));
        return o.toByteArray();
    }

    private byte[] breadth(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        List<Market.Sec> cons = market.constituents(s);
        if (cons.isEmpty()) {
            long up = s.limited() ? Math.round(y.prev * 1.1) : 0, down = s.limited() ? Math.round(y.prev * 0.9) : 0;
            long cap = s.shares * y.last() / Market.POW[s.dec];
            return new Out().u16(0).u16(0).u16(0).i32(up).i32(down).i32(Math.min(cap, Integer.MAX_VALUE)).i32(Math.min(cap, Integer.MAX_VALUE)).toByteArray();
        }
        int up = 0, flat = 0, down = 0;
        for (Market.Sec m : cons) { double c = v.change(m); if (c > 0) up++; else if (c < 0) down++; else flat++; }
        long avg = y.vol() > 0 ? y.cpv[y.n - 1] / y.vol() : y.last();
        return new Out().u16(up).u16(flat).u16(down).i32(y.p[0]).i32(avg).i32(y.vol() / 10000).i32(y.amt() / 10000).toByteArray();
    }

    private byte[] contributions(Market.View v, In in, boolean withChange) {
        String prefix = "" + (char) in.u8() + (char) in.u8();
        in.u8();
        int off = in.u16(), cnt = in.u16();
        Market.Sec idx = market.indexFor(prefix);
        double points = v.today(idx).prev / (double) Market.POW[idx.dec], w = 0;
        List<Market.Sec> m = market.marketMembers(prefix);
        for (Market.Sec s : m) w += s.shares * s.prev;
        Map<Market.Sec, Long> pts = new HashMap<>();
        for (Market.Sec s : m) pts.put(s, Math.round(points * s.shares * s.prev / Math.max(1, w) * v.change(s) * 100));
        m.sort((a, b) -> Long.compare(pts.get(b), pts.get(a)));
        List<Market.Sec> page = page(m, off, cnt);
        Out o = new Out().u16(page.size());
        for (Market.Sec s : page) {
            o.str(s.code).str(s.name).i32(pts.get(s));
            if (withChange) o.u16((int) Math.round(v.change(s) * 10000));
        }
        return o.toByteArray();
    }

    private byte[] marketOrders(Market.View v, In in) {
        String prefix = in.str();
        in.u16();
        int cnt = Math.max(1, Math.min(in.u16(), 100));
        List<Object[]> all = new ArrayList<>();
        for (Market.Sec s : market.marketMembers(prefix)) {
            Market.Day y = v.today(s);
            for (int[] e : Market.bigOrders(y, 4)) all.add(new Object[] {e[0], s, e[1], y.mv(e[0])});
        }
        all.sort(Comparator.comparingInt(a -> (Integer) a[0]));
        List<Object[]> tail = all.subList(Math.max(0, all.size() - cnt), all.size());
        Out o = new Out().u16(all.size()).u16(tail.size());
        for (Object[] e : tail) {
            Market.Sec s = (Market.Sec) e[1];
            o.str(s.code).str(s.name).u8((Integer) e[2]).u16(Market.slotTime((Integer) e[0])).i32((Long) e[3]);
        }
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- Level-2 (rights bit 7 only)

    private byte[] deepBook(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        long bidVol = 0, askVol = 0;
        for (int k = 1; k <= 10; k++) { bidVol += levelVol(s, y, 10 + k); askVol += levelVol(s, y, k); }
        Out o = new Out().i32(bidVol).i32(askVol).i32(y.last() - 5).i32(y.last() + 5).u16(10);
        for (int k = 10; k >= 6; k--) o.i32(y.last() + k).i32(levelVol(s, y, k));
        for (int k = 6; k <= 10; k++) o.i32(Math.max(1, y.last() - k + 1)).i32(levelVol(s, y, 10 + k));
        return o.toByteArray();
    }

    private byte[] queues(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        Out o = new Out().i32(0).u8(2);
        for (int side = 0; side < 2; side++) {
            int n = 3 + (int) (Market.uniform(s.seed, y.n, 600 + side) * 8);
            o.u8(side).i32(side == 0 ? y.last() : y.last() + 1).i32(n).u16(n);
            for (int i = 0; i < n; i++) o.i32(100 * (1 + (int) (Market.uniform(s.seed, y.n, 700 + side * 20 + i) * 50)));
        }
        return o.toByteArray();
    }

    private byte[] dde(Market.View v, Market.Sec s, int id, int bars) {
        List<LocalDate> days = Market.daysBack(v.day, Math.max(1, Math.min(bars, 500)));
        Out o = new Out().u16(days.size());
        for (LocalDate d : days) {
            int[] x = Market.dde(s, d.toEpochDay());
            o.i32(Market.ymd(d));
            if (id == 2918) o.u16(c16(x[0]));
            else if (id == 2919) o.u16(c16(x[1]));
            else o.i24(x[2]).u8(x[2] > 0 ? 1 : 0);
        }
        return o.toByteArray();
    }

    private byte[] series(Market.View v, Market.Sec s, int id, int pos) {
        Market.Day y = v.today(s);
        int from = pos > 0 && pos <= y.n ? pos - 1 : 0;
        Out o = new Out().u16(y.n - from);
        long net = 0, buy = 0, sell = 0, total = Math.max(1, Market.dayVol(s, y.date.toEpochDay()));
        for (int i = 0; i < y.n; i++) {
            long mv = y.mv(i);
            int dir = y.dir(i);
            net += dir * mv;
            if (dir >= 0) buy += dir > 0 ? mv : mv / 2;
            if (dir <= 0) sell += dir < 0 ? mv : mv - mv / 2;
            if (i < from) continue;
            if (id == 2922) o.u16(c16(net * 3000 / total));
            else if (id == 2923) o.i24((int) Math.max(-8000000, Math.min(8000000, dir * mv / 10)));
            else o.i32(buy).i32(sell);
        }
        return o.toByteArray();
    }

    private byte[] badges(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        long bc = 0, sc = 0, bv = 0, sv = 0, bpv = 0, spv = 0, up = 0, down = 0;
        for (int[] e : Market.bigOrders(y, 20)) {
            long mv = y.mv(e[0]);
            if (e[1] % 2 == 0) { bc++; bv += mv; bpv += mv * y.p[e[0]]; } else { sc++; sv += mv; spv += mv * y.p[e[0]]; }
        }
        for (int i = 1; i < y.n; i++) if (y.dir(i) > 0) up++; else if (y.dir(i) < 0) down++;
        int ddx = Market.dde(s, y.date.toEpochDay())[0];
        return new Out().i32(bc).i32(bv > 0 ? bpv / bv : 0).i32(sc).i32(sv > 0 ? spv / sv : 0).u16(c16(ddx))
                .i32(bv).i32(sv).i32(bv - sv).i32(up).i32(down).i32(y.vol()).i32(y.mv(y.n - 1)).toByteArray();
    }

    private byte[] stockOrders(Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        List<int[]> ev = Market.bigOrders(y, 20);
        long[] part = new long[6];
        long total = Math.max(1, y.vol());
        int buys = 0, sells = 0;
        for (int i = 0; i < y.n; i++) {
            long mv = y.mv(i), avg = Math.max(1, total / Math.max(1, y.n));
            int size = mv >= 3 * avg ? 0 : mv >= 1.5 * avg ? 1 : 2;
            part[(y.dir(i) < 0 ? 3 : 0) + size] += mv;
        }
        for (int[] e : ev) if (e[1] % 2 == 0) buys++; else sells++;
        Out o = new Out();
        for (long p : part) o.u16((int) (p * 10000 / total));
        o.u16(0).u16(0).u16(buys).u16(sells).u16(0).u16(ev.size());
        for (int[] e : ev) o.u8(e[1]).u16(Market.slotTime(e[0])).i32(y.mv(e[0]));
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- lists

    private static <T> List<T> page(List<T> l, int off, int cnt) {
        int a = Math.min(off, l.size()), b = cnt == 0 ? l.size() : Math.min(l.size(), a + cnt);
        return l.subList(a, b);
    }

    private static void row(Out o, Market.View v, Market.Sec s) {
        Market.Day y = v.today(s);
        o.str(s.code).str(s.name).u8(s.dec).i32(y.last()).i32(y.prev).enc(y.vol()).enc(y.amt()).i32(y.high()).i32(y.low()).u8(s.halt() ? 1 : 0);
    }

    /** The sort key of a security for a list's sort byte, or null for "keep the data file's order". */
    interface Key { Double of(int sortByte, Market.Sec s); }

    /**
     * Form A (u8 1, u8 category, u8 sort, u8 dir, u16 offset, u16 count; dir 0 = biggest first,
     * count 0 = all) or form B (u8 2, u16 n, n x str code; unknown codes left out). meta gets the
     * category (-1 for form B) and the total before paging. 2101 passes its board's members.
     */
    private List<Market.Sec> select(In in, int[] meta, Key key, List<Market.Sec> board) {
        List<Market.Sec> l = board;
        if (l == null && in.u8() != 1) {
            l = new ArrayList<>();
            for (int i = 0, n = in.u16(); i < n; i++) {
                Market.Sec s = market.byCode.get(in.str().trim().toUpperCase());
                if (s != null) l.add(s);
            }
            meta[0] = -1;
            meta[1] = l.size();
            return l;
        }
        if (l == null) l = market.category(meta[0] = in.u8());
        int sort = in.u8(), dir = in.u8();
        Map<Market.Sec, Double> k = new HashMap<>();
        for (Market.Sec s : l) { Double d = key.of(sort, s); if (d != null) k.put(s, d); }
        if (!l.isEmpty() && k.size() == l.size()) l.sort((a, b) -> dir != 0 ? Double.compare(k.get(a), k.get(b)) : Double.compare(k.get(b), k.get(a)));
        meta[1] = l.size();
        return page(l, in.u16(), in.u16());
    }

    /** 2100 (ranked category with u16 boardId per row for 105, or code list) and 2101 (board members). */
    private byte[] list(Market.View v, In in, int id) {
        int[] meta = {-1, 0};
        List<Market.Sec> board = null;
        if (id == 2101) {
            int bid = in.u16();
            board = new ArrayList<>();
            for (Market.Sec b : market.boards) if (b.boardId == bid) board.addAll(b.members);
        }
        List<Market.Sec> l = select(in, meta, (flag, s) -> flag == 0 ? null : v.change(s), board);
        Out o = new Out().u16(l.size());
        for (Market.Sec s : l) {
            row(o, v, s);
            if (meta[0] == 105) o.u16(s.boardId);
        }
        return o.u16(meta[1]).toByteArray();
    }

    /** 2103 阶段统计: latest, 7/30-day change and turnover; stat 1 latest, 5/7 change, 6/8 turnover. */
    private byte[] periodRanking(Market.View v, In in) {
        int[] meta = {-1, 0};
        Map<Market.Sec, long[]> st = new HashMap<>();
        List<Market.Sec> l = select(in, meta, (stat, s) -> {
            long[] p = st.computeIfAbsent(s, x -> market.periodStats(v, x));
            return stat == 5 ? p[0] : stat == 6 ? p[1] : stat == 7 ? p[2] : stat == 8 ? p[3] : v.change(s);
        }, null);
        Out o = new Out().u16(l.size());
        for (Market.Sec s : l) {
            Market.Day y = v.today(s);
            long[] p = st.computeIfAbsent(s, x -> market.periodStats(v, x));
            o.str(s.code).str(s.name).u8(s.dec).u8(0).i32(y.last()).i32(y.prev).i32(y.p[0]).i32(y.high()).i32(y.low()).i32(y.amt())
             .i32(p[0]).i32(p[1]).i32(p[2]).i32(p[3]).u8(s.halt() ? 1 : 0);
            if (meta[0] == 105) o.u16(s.boardId);
        }
        return o.u16(meta[1]).toByteArray();
    }

    /** 2105 资金流向 (Level-2): sort 10 ddx, 11 ddy, 12 ddz, 13/14 60-day ddx/ddy, 15 red days, 16 streak, else change. */
    private byte[] flowRanking(Market.View v, In in) {
        int[] meta = {-1, 0};
        Map<Market.Sec, long[]> st = new HashMap<>();
        List<Market.Sec> l = select(in, meta, (sort, s) -> {
            long[] f = st.computeIfAbsent(s, x -> market.flowStats(v, x));
            return sort >= 10 && sort <= 16 ? (double) f[sort - 10] : v.change(s);
        }, null);
        Out o = new Out().u16(l.size());
        for (Market.Sec s : l) {
            Market.Day y = v.today(s);
            long[] f = st.computeIfAbsent(s, x -> market.flowStats(v, x));
            o.str(s.code).str(s.name).u8(s.dec).u8(0).i32(y.last()).i32(y.prev).i32(y.p[0]).i32(y.high()).i32(y.low()).i32(y.amt())
             .u16(c16(f[0])).u16(c16(f[1])).i32(f[2]).i32(f[3]).i32(f[4]).u8((int) f[5]).u8((int) Math.min(f[6], 100)).u8(s.halt() ? 1 : 0);
        }
        return o.u16(meta[1]).toByteArray();
    }

    private byte[] rates(Market.View v) {
        Out o = new Out().i32(Market.ymd(v.day)).u16(market.currencies.size());
        long dn = v.day.toEpochDay();
        for (String[] c : market.currencies) {
            int dec = Integer.parseInt(c[4]);
            double rate = Double.parseDouble(c[3]) * (1 + 0.004 * Market.normal(Market.mix(c[2].hashCode()), dn, 11));
            o.str(c[1]).u8(dec).i32(Math.round(rate * Market.POW[dec]));
        }
        return o.toByteArray();
    }
}
