/*
 * Stand-in for the quote server, the WAP news server and the operators' WAP gateways, which can't be
 * had here: the market model. It reads the small data file (securities, boards, currencies, index
 * ticker) and computes every price from it: a deterministic walk seeded by the code and the trading
 * day, so the same minute always gives the same numbers. Volumes are in lots (手, 100 shares),
 * amounts in 10 000 yuan (万元), prices are ints scaled by 10^decimals. Test data only.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;

final class Market {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final long[] POW = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};

    /** A security, or a board (kind "board"), as read from the data file. */
    static final class Sec {
        final String code, name, py, kind;
        final Set<String> tags = new HashSet<>();
        final double prev;
        final int dec;
        final long shares; // 万股
        final long seed;
        int num, boardId;
        final List<Sec> members = new ArrayList<>(), boards = new ArrayList<>();

        Sec(String code, String name, String py, String kind, double prev, int dec, long shares) {
            String[] k = kind.split("\\+");
            this.code = code.toUpperCase(); this.name = name; this.py = py.toUpperCase(); this.kind = k[0];
            this.tags.addAll(Arrays.asList(k).subList(1, k.length));
            this.prev = prev; this.dec = dec; this.shares = shares; this.seed = mix(this.code.hashCode());
        }
        boolean is(String k) { return kind.equals(k); }
        boolean indexLike() { return is("index") || is("board") || is("global") || is("forex") || is("commodity") || is("HKindex"); }
        boolean aShare() { return is("A") || is("SME") || is("ChiNext"); }
        boolean limited() { return aShare() || is("B") || is("fund"); }
        boolean halt() { return tags.contains("halt"); }
        String market() { return code.substring(0, 2); }
        long floatLots() { return Math.min(shares * 100, (1 << 30) - 1); }
    }

    /** One trading day of one security: 241 minute slots, 09:30-11:30 and 13:01-15:00. */
    static final class Day {
        LocalDate date;
        int prev, n, dec;
        boolean indexLike;
        final int[] p = new int[241];
        final long[] cv = new long[241], cpv = new long[241];
        int last() { return p[n - 1]; }
        int high(int a, int b) { int h = p[a]; for (int i = a + 1; i <= b; i++) h = Math.max(h, p[i]); return h; }
        int low(int a, int b) { int l = p[a]; for (int i = a + 1; i <= b; i++) l = Math.min(l, p[i]); return l; }
        int high() { return high(0, n - 1); }
        int low() { return low(0, n - 1); }
        long vol() { return cv[n - 1]; }
        long vol(int a, int b) { return cv[b] - (a > 0 ? cv[a - 1] : 0); }
        long mv(int i) { return vol(i, i); }
        long amt(int a, int b) {
            if (indexLike) return vol(a, b) * 8 / 100;
            return (cpv[b] - (a > 0 ? cpv[a - 1] : 0)) / POW[dec + 2];
        }
        long amt() { return amt(0, n - 1); }
        int avg(int i) { return cv[i] > 0 ? (int) (cpv[i] / cv[i]) : p[i]; }
        int dir(int i) { return i == 0 ? Integer.signum(p[0] - prev) : Integer.signum(p[i] - p[i - 1]); }
    }

    /** A news or commentary item (2700/2701/2710). */
    static final class Item {
        final int id; final String title, text;
        Item(int id, String title, String text) { this.id = id; this.title = title; this.text = text; }
    }

    final List<Sec> secs = new ArrayList<>(), boards = new ArrayList<>();
    final Map<String, Sec> byCode = new HashMap<>();
    final List<String[]> currencies = new ArrayList<>(), tickers = new ArrayList<>();
    /** The start-up notice (N line, "" if none) and the newest client version with its download URL (V line). */
    String notice = "";
    String[] newest;

    Market(String path) throws IOException {
        for (String raw : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            if (f[0].equals("S")) {
                add(new Sec(f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), Integer.parseInt(f[6]), Long.parseLong(f[7])));
            } else if (f[0].equals("B")) {
                List<Sec> m = new ArrayList<>();
                long shares = 0;
                for (String c : f[6].split(",")) {
                    Sec s = byCode.get(c.trim().toUpperCase());
                    if (s != null) { m.add(s); shares += s.shares; }
                }
                Sec b = new Sec(f[2], f[3], f[4], "board", Double.parseDouble(f[5]), 2, Math.min(shares, 10000000));
                b.boardId = Integer.parseInt(f[1]);
                b.members.addAll(m);
                for (Sec s : m) s.boards.add(b);
                boards.add(b);
                add(b);
            } else if (f[0].equals("C")) {
                currencies.add(f);
            } else if (f[0].equals("T")) {
                tickers.add(f);
            } else if (f[0].equals("N")) {
                notice = f[1];
            } else if (f[0].equals("V")) {
                newest = f;
            }
        }
    }

    private void add(Sec s) { s.num = secs.size(); secs.add(s); byCode.put(s.code, s); }

    // ---------------------------------------------------------------- clock and random walk

    static LocalDateTime clock() {
        String f = System.getProperty("standin.now");
        return f != null ? LocalDateTime.parse(f) : LocalDateTime.now(ZONE);
    }
    /**
     * Every weekday counts as a trading day here, unlike the real Shanghai and Shenzhen exchanges,
     * which also close on public holidays.
     */
    static boolean trading(LocalDate d) { return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY; }
    static LocalDate prevDay(LocalDate d) { do d = d.minusDays(1); while (!trading(d)); return d; }
    static int slotTime(int i) { int m = i <= 120 ? 570 + i : 780 + i - 120; return m / 60 * 100 + m % 60; }
    static int ymd(LocalDate d) { return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth(); }

    static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
    static long hash(long seed, long day, int k) { return mix(seed ^ mix(day * 1000003L + k)); }
    static double uniform(long seed, long day, int k) { return (hash(seed, day, k) >>> 11) * 0x1.0p-53; }
    /** Roughly normal, mean 0, sd 1 (sum of four uniforms). */
    static double normal(long seed, long day, int k) {
        long x = hash(seed, day, k);
        return ((x & 0xFFFF) + (x >>> 16 & 0xFFFF) + (x >>> 32 & 0xFFFF) + (x >>> 48)) / 65536.0 * 1.732 - 3.464;
    }
    static double clip(double v, double m) { return Math.max(-m, Math.min(m, v)); }

    static double volatility(Sec s) {
        switch (s.kind) {
            case "index": case "global": case "HKindex": return 0.012;
            case "board": case "fund": case "commodity": return 0.015;
            case "forex": return 0.004;
            case "bond": return 0.002;
            default: return 0.024;
        }
    }
    static double turnover(Sec s) {
        switch (s.kind) {
            case "index": case "board": case "fund": return 0.008;
            case "B": return 0.006;
            case "bond": return 0.003;
            case "HK": return 0.004;
            default: return 0.02;
        }
    }
    static double ret(Sec s, long dn) { return s.halt() ? 0 : clip(normal(s.seed, dn, 1) * volatility(s), s.limited() ? 0.099 : 0.2); }
    static long dayVol(Sec s, long dn) {
        if (s.shares == 0 || s.halt()) return 0;
        double t = turnover(s) * (0.6 + 0.8 * uniform(s.seed, dn, 3) + 0.4 * Math.abs(ret(s, dn)) / volatility(s));
        return Math.round(s.shares * 100 * t);
    }

    /** The minute path of a day whose previous close is pc, cut to the first n slots. */
    static Day build(Sec s, LocalDate d, double pc, int n) {
        Day y = new Day();
        y.date = d; y.n = n; y.dec = s.dec; y.indexLike = s.indexLike();
        long dn = d.toEpochDay();
        double v = volatility(s), sc = POW[s.dec], c = pc * (1 + ret(s, dn));
        double o = s.halt() ? pc : pc * (1 + clip(normal(s.seed, dn, 2) * v * 0.3, 0.09));
        y.prev = (int) Math.round(pc * sc);
        int lo = s.limited() ? (int) Math.round(pc * 0.9 * sc) : 1;
        int hi = s.limited() ? (int) Math.round(pc * 1.1 * sc) : Integer.MAX_VALUE;
        double[] w = new double[241], wt = new double[241];
        for (int i = 1; i < 241; i++) w[i] = w[i - 1] + normal(s.seed, dn, 100 + i) * v * 0.08;
        double l0 = Math.log(o), span = Math.log(c) - l0, tot = 0;
        for (int i = 0; i < 241; i++) {
            double l = l0 + span * i / 240 + w[i] - w[240] * i / 240;
            y.p[i] = s.halt() ? y.prev : (int) Math.max(lo, Math.min(hi, Math.round(Math.exp(l) * sc)));
            tot += wt[i] = (1 + 2 * Math.exp(-i / 15.0) + Math.exp(-(240 - i) / 20.0)) * (0.4 + uniform(s.seed, dn, 400 + i));
        }
        long total = dayVol(s, dn), cum0 = 0;
        double acc = 0;
        for (int i = 0; i < 241; i++) {
            acc += wt[i];
            long cum = Math.round(total * acc / tot);
            y.cv[i] = cum;
            y.cpv[i] = (i > 0 ? y.cpv[i - 1] : 0) + (cum - cum0) * y.p[i];
            cum0 = cum;
        }
        return y;
    }

    /** k trading days ending with s, oldest first. */
    static List<LocalDate> daysBack(LocalDate s, int k) {
        LinkedList<LocalDate> l = new LinkedList<>();
        for (LocalDate d = s; l.size() < k; d = prevDay(d)) l.addFirst(d);
        return l;
    }
    /** Previous close of each day; the last day is the session, whose previous close is the file's. */
    static double[] prevCloses(Sec s, List<LocalDate> days) {
        double[] pc = new double[days.size()];
        pc[pc.length - 1] = s.prev;
        for (int i = pc.length - 2; i >= 0; i--) pc[i] = pc[i + 1] / (1 + ret(s, days.get(i).toEpochDay()));
        return pc;
    }

    /** What "now" is for one request: the session day and how many minute slots it has so far. */
    View view() { return new View(clock()); }

    final class View {
        final LocalDateTime now;
        final LocalDate day;
        final int n;
        private final Map<Sec, Day> cache = new HashMap<>();

        View(LocalDateTime t) {
            now = t;
            LocalDate d = t.toLocalDate();
            int m = t.getHour() * 60 + t.getMinute();
            if (trading(d) && m >= 570) {
                day = d;
                n = m <= 690 ? m - 570 + 1 : m <= 780 ? 121 : Math.min(241, 121 + m - 780);
            } else {
                day = prevDay(d);
                n = 241;
            }
        }
        Day today(Sec s) { return cache.computeIfAbsent(s, x -> build(x, day, x.prev, n)); }
        double change(Sec s) { Day y = today(s); return y.prev == 0 ? 0 : (double) (y.last() - y.prev) / y.prev; }
    }

    // ---------------------------------------------------------------- lookups and lists

    /** Resolves what the user typed: an exact code, bare digits, a partial code or pinyin initials. */
    List<Sec> resolve(String q) {
        q = q == null ? "" : q.trim().toUpperCase();
        List<Sec> m = new ArrayList<>();
        if (q.isEmpty()) return m;
        Sec s = byCode.get(q);
        if (s != null) { m.add(s); return m; }
        if (q.matches("\\d+")) {
            for (Sec x : secs) if (x.code.endsWith(q) && x.code.length() == q.length() + 2) m.add(x);
            if (m.size() > 1) {
                List<Sec> stocks = new ArrayList<>();
                for (Sec x : m) if (!x.indexLike()) stocks.add(x);
                if (stocks.size() == 1) return stocks;
            }
            if (m.isEmpty()) for (Sec x : secs) if (x.code.substring(2).startsWith(q)) m.add(x);
        } else if (q.matches("[A-Z]+")) {
            for (Sec x : secs) if (x.py.startsWith(q)) m.add(x);
            if (m.isEmpty()) for (Sec x : secs) if (x.code.startsWith(q)) m.add(x);
        } else {
            for (Sec x : secs) if (x.code.startsWith(q) || x.py.startsWith(q)) m.add(x);
        }
        return m;
    }
    Sec one(String q) { List<Sec> m = resolve(q); return m.size() == 1 ? m.get(0) : null; }

    /** The members of a 2100/2103/2105 category byte. */
    List<Sec> category(int type) {
        List<Sec> l = new ArrayList<>();
        if (type == 105) { l.addAll(boards); return l; }
        for (Sec s : secs) {
            String mk = s.market();
            boolean in;
            switch (type) {
                case 0: in = s.aShare(); break;
                case 1: in = s.is("SME"); break;
                case 25: in = s.is("ChiNext"); break;
                case 11: in = mk.equals("SH") && s.is("A"); break;
                case 12: in = mk.equals("SH") && s.is("B"); break;
                case 13: in = mk.equals("SH") && s.is("bond"); break;
                case 14: in = mk.equals("SH") && s.is("fund"); break;
                case 21: in = mk.equals("SZ") && s.aShare(); break;
                case 22: in = mk.equals("SZ") && s.is("B"); break;
                case 23: in = mk.equals("SZ") && s.is("bond"); break;
                case 24: in = mk.equals("SZ") && s.is("fund"); break;
                case 101: in = s.is("index"); break;
                case 102: in = s.is("global"); break;
                case 103: in = s.is("commodity"); break;
                case 104: in = s.is("forex"); break;
                case 30: in = s.is("HKindex"); break;
                case 31: in = s.is("HK") && s.tags.contains("H"); break;
                case 32: in = s.is("HK") && s.tags.contains("red"); break;
                case 33: in = s.is("HK") && s.tags.contains("blue"); break;
                case 34: in = s.is("HK") && s.tags.contains("AH"); break;
                case 35: in = s.is("HK"); break;
                default: in = false;
            }
            if (in) l.add(s);
        }
        return l;
    }

    /** A-share members of a market ("SH"/"SZ"), the constituents used for breadth and contributions. */
    List<Sec> marketMembers(String prefix) {
        List<Sec> l = new ArrayList<>();
        for (Sec s : secs) if (s.market().equalsIgnoreCase(prefix) && (s.aShare() || s.is("HK"))) l.add(s);
        return l;
    }
    Sec indexFor(String prefix) {
        for (Sec s : secs) if ((s.is("index") || s.is("HKindex")) && s.market().equalsIgnoreCase(prefix)) return s;
        return byCode.get("SH000001");
    }
    List<Sec> constituents(Sec s) {
        if (s.is("board")) return s.members;
        if (s.is("index") || s.is("HKindex")) return marketMembers(s.market());
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- K-lines

    /** Bars {date, open, high, low, close, volume, amount} for a 2202 period, oldest first. */
    List<long[]> kline(View v, Sec s, int period, int bars) {
        bars = Math.max(1, Math.min(bars, 500));
        int mins = period == 1 ? 1 : period == 2 ? 5 : period == 3 ? 15 : period == 4 ? 30 : period == 5 ? 60 : 0;
        int need = mins > 0 ? bars * mins / 240 + 2 : period == 8 ? bars * 5 + 5 : period == 9 ? bars * 23 + 23 : bars;
        List<LocalDate> days = daysBack(v.day, Math.min(need, 3000));
        double[] pc = prevCloses(s, days);
        List<long[]> out = new ArrayList<>();
        long curKey = Long.MIN_VALUE;
        for (int i = 0; i < days.size(); i++) {
            LocalDate d = days.get(i);
            Day y = i == days.size() - 1 ? v.today(s) : build(s, d, pc[i], 241);
            if (mins > 0) {
                int start = 0, morning = 120 / mins;
                for (int j = 0; j < y.n; j++) {
                    int b = bucket(j, mins);
                    if (j == y.n - 1 || bucket(j + 1, mins) != b) {
                        int m = b < morning ? 570 + (b + 1) * mins : 780 + (b - morning + 1) * mins;
                        long date = (long) d.getYear() << 20 | d.getMonthValue() << 16 | d.getDayOfMonth() << 11 | (m / 60) << 6 | m % 60;
                        out.add(new long[] {(int) date, y.p[start], y.high(start, j), y.low(start, j), y.p[j], y.vol(start, j), y.amt(start, j)});
                        start = j + 1;
                    }
                }
            } else {
                long key = period == 8 ? d.with(DayOfWeek.MONDAY).toEpochDay() : period == 9 ? d.getYear() * 12L + d.getMonthValue() : d.toEpochDay();
                long[] b = {ymd(d), y.p[0], y.high(), y.low(), y.last(), y.vol(), y.amt()};
                long[] cur = out.isEmpty() ? null : out.get(out.size() - 1);
                if (cur != null && key == curKey) {
                    cur[0] = b[0]; cur[2] = Math.max(cur[2], b[2]); cur[3] = Math.min(cur[3], b[3]);
                    cur[4] = b[4]; cur[5] += b[5]; cur[6] += b[6];
                } else {
                    out.add(b);
                    curKey = key;
                }
            }
        }
        return out.subList(Math.max(0, out.size() - bars), out.size());
    }
    private static int bucket(int j, int mins) { return j <= 120 ? Math.max(0, j - 1) / mins : 120 / mins + (j - 121) / mins; }

    // ---------------------------------------------------------------- derived statistics

    /** Daily DDX, DDY (3 decimals) and DDZ of a day, computed from the day's return. */
    static int[] dde(Sec s, long dn) {
        double z = ret(s, dn) / volatility(s);
        int ddx = (int) Math.round(1000 * (0.6 * z + 0.4 * normal(s.seed, dn, 7)) * 0.5);
        int ddy = (int) Math.round(1000 * (0.5 * z + 0.5 * normal(s.seed, dn, 8)) * 0.3);
        int ddz = (int) Math.round(10000 * (0.7 * z + 0.3 * normal(s.seed, dn, 9)));
        return new int[] {ddx, ddy, ddz};
    }

    /** {chg7, turn7, chg30, turn30} in basis points. */
    long[] periodStats(View v, Sec s) {
        List<LocalDate> days = daysBack(v.day, 31);
        double[] pc = prevCloses(s, days);
        Day y = v.today(s);
        double last = y.last() / (double) POW[s.dec];
        long v7 = y.vol(), v30 = y.vol();
        for (int i = 1; i < 30; i++) {
            long dv = dayVol(s, days.get(30 - i).toEpochDay());
            if (i < 7) v7 += dv;
            v30 += dv;
        }
        long fl = Math.max(1, s.floatLots());
        return new long[] {Math.round((last / pc[24] - 1) * 10000), v7 * 10000 / fl, Math.round((last / pc[1] - 1) * 10000), v30 * 10000 / fl};
    }

    /** {ddx, ddy, ddz, ddx60, ddy60, red10, redStreak} for the 2105 ranking. */
    long[] flowStats(View v, Sec s) {
        List<LocalDate> days = daysBack(v.day, 60);
        long[] r = new long[7];
        boolean streak = true;
        for (int i = days.size() - 1, k = 0; i >= 0; i--, k++) {
            int[] d = dde(s, days.get(i).toEpochDay());
            if (k == 0) { r[0] = d[0]; r[1] = d[1]; r[2] = d[2]; }
            r[3] += d[0]; r[4] += d[1];
            if (k < 10 && d[0] > 0) r[5]++;
            if (streak && d[0] > 0) r[6]++; else streak = false;
        }
        return r;
    }

    /** Minute slots of the session with the biggest volumes, oldest first: {slot, type 0..3}. */
    static List<int[]> bigOrders(Day y, int top) {
        List<Integer> idx = new ArrayList<>();
        for (int i = 1; i < y.n; i++) idx.add(i);
        idx.sort((a, b) -> Long.compare(y.mv(b), y.mv(a)));
        List<int[]> out = new ArrayList<>();
        for (int k = 0; k < Math.min(top, idx.size()); k++) {
            int i = idx.get(k);
            out.add(new int[] {i, (y.dir(i) < 0 ? 1 : 0) + (k < top / 4 ? 2 : 0)});
        }
        out.sort(Comparator.comparingInt(a -> a[0]));
        return out;
    }

    static String fmt(long p, int dec) { return BigDecimal.valueOf(p, dec).toPlainString(); }
    static String pct(long last, long prev) { return prev == 0 ? "0.00%" : String.format("%+.2f%%", (last - prev) * 100.0 / prev); }
    static String amountText(long wan) { return wan >= 10000 ? String.format("%.2f亿", wan / 10000.0) : wan + "万"; }

    // ---------------------------------------------------------------- commentary and news items

    static final int[] CHECKPOINTS = {0, 30, 60, 90, 120, 150, 180, 210, 240};

    /** 实时解盘: one item per half-hour checkpoint reached so far, newest first. */
    List<Item> live(View v, Sec s) {
        Day y = v.today(s);
        List<Item> l = new ArrayList<>();
        for (int k = 0; k < CHECKPOINTS.length; k++) {
            int i = CHECKPOINTS[k];
            if (i >= y.n) break;
            String t = String.format("%02d:%02d", slotTime(i) / 100, slotTime(i) % 100);
            String move = y.p[i] >= y.prev ? "上涨" : "下跌";
            String title = t + " " + s.name + " " + fmt(y.p[i], s.dec) + " " + pct(y.p[i], y.prev);
            StringBuilder text = new StringBuilder();
            text.append("截至").append(t).append("，").append(s.name).append("报").append(fmt(y.p[i], s.dec))
                .append("，较昨收").append(move).append(pct(y.p[i], y.prev).replace("-", "").replace("+", ""))
                .append("。盘中最高").append(fmt(y.high(0, i), s.dec)).append("，最低").append(fmt(y.low(0, i), s.dec));
            if (y.cv[i] > 0) text.append("，成交").append(y.cv[i]).append("手，成交额").append(amountText(y.amt(0, i)));
            text.append("。");
            List<Sec> cons = constituents(s);
            if (!cons.isEmpty()) {
                int up = 0, down = 0;
                for (Sec m : cons) { Day md = v.today(m); int c = Integer.signum(md.p[i] - md.prev); if (c > 0) up++; else if (c < 0) down++; }
                text.append("成份股上涨").append(up).append("家，下跌").append(down).append("家。");
            }
            if (i > 0) {
                int d = y.p[i] - y.p[CHECKPOINTS[k - 1]];
                text.append(d > 0 ? "半小时内震荡走高。" : d < 0 ? "半小时内有所回落。" : "半小时内走势平稳。");
            }
            l.add(0, new Item(s.num * 1000 + k, title, text.toString()));
        }
        return l;
    }

    /** 信息地雷: large moves of the last ten days, plus share and board notes. */
    List<Item> mines(View v, Sec s) {
        List<Item> l = new ArrayList<>();
        List<LocalDate> days = daysBack(prevDay(v.day), 10);
        for (int i = days.size() - 1; i >= 0; i--) {
            LocalDate d = days.get(i);
            double r = ret(s, d.toEpochDay());
            if (Math.abs(r) < 0.03) continue;
            String md = String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
            String move = (r > 0 ? "上涨" : "下跌") + String.format("%.2f%%", Math.abs(r) * 100);
            l.add(new Item(s.num * 1000 + 500 + (days.size() - 1 - i), md + " 异动 " + s.name + move,
                    md + "，" + s.name + "(" + s.code + ")全天" + move + "，成交" + dayVol(s, d.toEpochDay()) + "手。"
                    + (Math.abs(r) >= 0.095 ? "收盘报" + (r > 0 ? "涨停" : "跌停") + "。" : "")));
        }
        if (s.shares > 0)
            l.add(new Item(s.num * 1000 + 520, s.name + " 股本数据", s.name + "流通股本" + s.shares + "万股，昨收"
                    + fmt(Math.round(s.prev * POW[s.dec]), s.dec) + "，流通市值约" + amountText(Math.round(s.shares * s.prev)) + "。"));
        StringJoiner b = new StringJoiner("、");
        for (Sec x : s.boards) b.add(x.name);
        if (b.length() > 0) l.add(new Item(s.num * 1000 + 521, s.name + " 所属板块", s.name + "属于" + b + "。"));
        if (s.halt()) l.add(new Item(s.num * 1000 + 522, s.name + " 停牌提示", s.name + "今日停牌。"));
        Day y = v.today(s);
        l.add(new Item(s.num * 1000 + 523, s.name + " 今日行情", s.name + "最新" + fmt(y.last(), s.dec) + "，" + pct(y.last(), y.prev)
                + "，今开" + fmt(y.p[0], s.dec) + "，最高" + fmt(y.high(), s.dec) + "，最低" + fmt(y.low(), s.dec) + "。"));
        return l;
    }
    boolean hasMines(View v, Sec s) {
        for (Item i : mines(v, s)) if (i.id % 1000 < 520 || i.id % 1000 == 522) return true;
        return false;
    }
    Item item(View v, int id) {
        if (id < 0 || id / 1000 >= secs.size()) return null;
        Sec s = secs.get(id / 1000);
        for (Item i : id % 1000 >= 500 ? mines(v, s) : live(v, s)) if (i.id == id) return i;
        return null;
    }

    // ---------------------------------------------------------------- WML pages

    private static final String[][] LINKS = {
        {"9", "市场指数"}, {"5", "涨跌排行"}, {"8", "我的自选"}, {"4", "最新浏览"}, {"1", "板块监测"}, {"2", "阶段统计"},
        {"21", "创业板"}, {"10", "个股查询"}, {"6", "全球指数"}, {"11", "外汇市场"}, {"12", "港股市场"}, {"20", "商品市场"},
        {"13", "人民币汇率"}, {"15", "用户注册"}, {"19", "帐户管理"}, {"16", "系统设置"}, {"18", "推荐好友"}, {"22", "功能简介"}};

    static String clean(String s) { return s.replace("<", "").replace(">", "").replace("&", "+").replace("\"", ""); }
    static String color(long a, long b) { return a > b ? "FF3030" : a < b ? "30D030" : "FFFFFF"; }
    private static String page(String title, String body) {
        return "<wml><head><title>" + title + "</title></head><card title=\"" + title + "\" bgcolor=\"000000\" scolor=\"FFFF00\">"
                + body + "</card></wml>";
    }
    private String quoteLine(View v, Sec s, String link) {
        Day y = v.today(s);
        String t = s.name + " " + fmt(y.last(), s.dec) + " ";
        return (link != null ? "<a href=\"" + link + "\">" + t + "</a>" : t)
                + "<style color=\"" + color(y.last(), y.prev) + "\">" + pct(y.last(), y.prev) + "</style><br/>";
    }
    private String stockUrl(String base, Sec s) { return base + "stock/" + s.market() + "/" + s.code.substring(2) + "/index.wml"; }
    private List<Sec> ranked(View v, int type) {
        List<Sec> l = category(type);
        l.sort((a, b) -> Double.compare(v.change(b), v.change(a)));
        return l;
    }

    /** The intraday chart for a path like /wap/1/chart/SH000001.png: the day's prices against the previous close. */
    byte[] png(View v, String path) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(150, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.GRAY);
        g.drawRect(0, 0, 149, 47);
        Sec s = byCode.get(path.substring(path.lastIndexOf('/') + 1).replace(".png", "").toUpperCase());
        if (s != null) {
            Day y = v.today(s);
            int lo = Math.min(y.low(), y.prev), hi = Math.max(Math.max(y.high(), y.prev), lo + 1);
            g.drawLine(1, 46 - 45 * (y.prev - lo) / (hi - lo), 148, 46 - 45 * (y.prev - lo) / (hi - lo));
            g.setColor(new java.awt.Color(Integer.parseInt(color(y.last(), y.prev), 16)));
            for (int i = 1; i < y.n; i++) g.drawLine(1 + 147 * (i - 1) / 240, 46 - 45 * (y.p[i - 1] - lo) / (hi - lo), 1 + 147 * i / 240, 46 - 45 * (y.p[i] - lo) / (hi - lo));
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The WML page for a path like /wap/1/market/index.wml; host is used for absolute links. */
    String wml(View v, String host, String path) {
        String p = path.startsWith("/wap/") ? path.substring(5) : path.replaceFirst("^/", "");
        String mode = "1";
        int sl = p.indexOf('/');
        if (sl > 0 && p.substring(0, sl).matches("\\d+")) { mode = p.substring(0, sl); p = p.substring(sl + 1); }
        String base = "http://" + host + "/wap/" + mode + "/";
        String paid = "http://mnews.quotes.example/wap/" + mode + "/market/";
        String stamp = String.format("%02d月%02d日 %02d:%02d", v.day.getMonthValue(), v.day.getDayOfMonth(),
                slotTime(v.n - 1) / 100, slotTime(v.n - 1) % 100);
        StringBuilder b = new StringBuilder();
        if (p.equals("index.wml") || p.equals("touchindex.wml") || p.isEmpty()) {
            b.append("<p><style color=\"FFFF00\">行情 ").append(stamp).append("</style><br/>");
            List<Sec> idx = category(101);
            b.append("<table row=\"").append(idx.size() + 1).append("\" col=\"3\" border=\"1\" property=\"0\">")
             .append("<tr bgcolor=\"203050\"><td>指数</td><td>最新</td><td>涨幅</td></tr>");
            for (Sec s : idx) {
                Day y = v.today(s);
                b.append("<tr><td>").append(s.name).append("</td><td>").append(fmt(y.last(), s.dec)).append("</td><td><style color=\"")
                 .append(color(y.last(), y.prev)).append("\">").append(pct(y.last(), y.prev)).append("</style></td></tr>");
            }
            b.append("</table></p><p><style color=\"FFFF00\">常用功能</style><br/>");
            b.append("<table row=\"").append(LINKS.length / 3).append("\" col=\"3\" property=\"0\">");
            for (int i = 0; i < LINKS.length; i += 3) {
                b.append("<tr>");
                for (int j = i; j < i + 3; j++) b.append("<td><a href=\"").append(LINKS[j][0]).append("\">").append(LINKS[j][1]).append("</a></td>");
                b.append("</tr>");
            }
            b.append("</table></p><p><style color=\"FFFF00\">资讯</style><br/><a href=\"market/index.wml\">大盘资讯</a><br/>");
            List<Sec> top = ranked(v, 0);
            for (int i = 0; i < Math.min(3, top.size()); i++) b.append(quoteLine(v, top.get(i), stockUrl(base, top.get(i))));
            b.append("<a href=\"").append(paid).append("zbxw/1.wml\">专家直播</a><br/><a href=\"").append(paid)
             .append("zjjg/1.wml\">专家荐股</a><br/><a href=\"").append(paid).append("dzhyj/1.wml\">研究报告</a><br/></p>");
            return page("行情资讯", b.toString());
        }
        if (p.equals("market/index.wml")) {
            b.append("<p><style color=\"FFFF00\">大盘资讯 ").append(stamp).append("</style><br/><img src=\"chart/SH000001.png\" alt=\"上证指数走势\"/><br/>");
            for (Sec s : category(101)) b.append(quoteLine(v, s, null));
            for (String mk : new String[] {"SH", "SZ"}) {
                int up = 0, down = 0;
                long amt = 0;
                for (Sec s : marketMembers(mk)) { double c = v.change(s); if (c > 0) up++; else if (c < 0) down++; amt += v.today(s).amt(); }
                b.append(mk.equals("SH") ? "沪市" : "深市").append("样本股上涨").append(up).append("家，下跌").append(down)
                 .append("家，成交").append(amountText(amt)).append("。<br/>");
            }
            b.append("</p><p><style color=\"FF3030\">涨幅居前</style><br/>");
            List<Sec> r = ranked(v, 0);
            for (int i = 0; i < Math.min(5, r.size()); i++) b.append(quoteLine(v, r.get(i), stockUrl(base, r.get(i))));
            b.append("</p><p><style color=\"30D030\">跌幅居前</style><br/>");
            Collections.reverse(r);
            for (int i = 0; i < Math.min(5, r.size()); i++) b.append(quoteLine(v, r.get(i), stockUrl(base, r.get(i))));
            b.append("</p><p><a href=\"").append(base).append("index.wml\">返回首页</a></p>");
            return page("大盘资讯", b.toString());
        }
        if (p.matches("stock/(SH|SZ)/\\d{6}/index\\.wml")) {
            Sec s = byCode.get(p.substring(6, 8) + p.substring(9, 15));
            if (s == null) return page("个股资讯", "<p>没有找到代码" + p.substring(6, 8) + p.substring(9, 15) + "的资料。<br/><a href=\"" + base + "market/index.wml\">大盘资讯</a></p>");
            Day y = v.today(s);
            b.append("<p><style color=\"FFFF00\">").append(s.name).append(" ").append(s.code).append("</style><br/>")
             .append(quoteLine(v, s, null)).append("昨收 ").append(fmt(y.prev, s.dec)).append(" 今开 ").append(fmt(y.p[0], s.dec))
             .append("<br/>最高 ").append(fmt(y.high(), s.dec)).append(" 最低 ").append(fmt(y.low(), s.dec))
             .append("<br/>成交 ").append(y.vol()).append("手 ").append(amountText(y.amt())).append("<br/>");
            if (s.shares > 0) b.append("流通股本 ").append(s.shares).append("万股<br/>");
            for (Sec x : s.boards) b.append("所属板块 ").append(x.name).append("<br/>");
            List<LocalDate> days = daysBack(v.day, 6);
            double[] pc = prevCloses(s, days);
            b.append("</p><p>近5日收盘<br/><table row=\"6\" col=\"3\" border=\"1\" property=\"0\"><tr bgcolor=\"203050\"><td>日期</td><td>收盘</td><td>涨幅</td></tr>");
            for (int i = 0; i < 5; i++) {
                long c = Math.round(pc[i + 1] * POW[s.dec]), o = Math.round(pc[i] * POW[s.dec]);
                LocalDate d = days.get(i);
                b.append("<tr><td>").append(String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth())).append("</td><td>")
                 .append(fmt(c, s.dec)).append("</td><td><style color=\"").append(color(c, o)).append("\">").append(pct(c, o)).append("</style></td></tr>");
            }
            b.append("</table></p><p>信息地雷<br/>");
            for (Item i : mines(v, s)) b.append(clean(i.title)).append("<br/>");
            b.append("<a href=\"").append(base).append("market/index.wml\">大盘资讯</a></p>");
            return page(s.name, b.toString());
        }
        if (p.equals("market/zbxw/1.wml")) {
            b.append("<p><style color=\"FFFF00\">专家直播 ").append(stamp).append("</style><br/>");
            for (String c : new String[] {"SH000001", "SZ399001"}) {
                Sec s = byCode.get(c);
                if (s == null) continue;
                for (Item i : live(v, s)) b.append("<style color=\"FFFF00\">").append(clean(i.title)).append("</style><br/>").append(clean(i.text)).append("<br/>");
            }
            return page("专家直播", b.append("</p>").toString());
        }
        if (p.equals("market/zjjg/1.wml")) {
            b.append("<p><style color=\"FFFF00\">专家荐股 ").append(stamp).append("</style><br/>");
            List<Sec> l = category(0);
            Map<Sec, long[]> st = new HashMap<>();
            for (Sec s : l) st.put(s, periodStats(v, s));
            l.sort((a, c) -> Long.compare(st.get(c)[0], st.get(a)[0]));
            for (int i = 0; i < Math.min(5, l.size()); i++) {
                Sec s = l.get(i);
                long[] x = st.get(s);
                b.append("<a href=\"").append(stockUrl(base, s)).append("\">").append(s.name).append(" ").append(s.code).append("</a><br/>")
                 .append("7日涨幅").append(String.format("%.2f%%", x[0] / 100.0)).append("，7日换手").append(String.format("%.2f%%", x[1] / 100.0))
                 .append("，30日涨幅").append(String.format("%.2f%%", x[2] / 100.0)).append("，走势偏强，可关注。<br/>");
            }
            return page("专家荐股", b.append("</p>").toString());
        }
        if (p.equals("market/dzhyj/1.wml")) {
            b.append("<p><style color=\"FFFF00\">研究报告 板块表现 ").append(stamp).append("</style><br/><table row=\"")
             .append(boards.size() + 1).append("\" col=\"3\" border=\"1\" property=\"0\"><tr bgcolor=\"203050\"><td>板块</td><td>涨幅</td><td>领涨</td></tr>");
            List<Sec> l = new ArrayList<>(boards);
            l.sort((a, c) -> Double.compare(v.change(c), v.change(a)));
            for (Sec s : l) {
                Day y = v.today(s);
                Sec lead = null;
                for (Sec m : s.members) if (lead == null || v.change(m) > v.change(lead)) lead = m;
                b.append("<tr><td>").append(s.name).append("</td><td><style color=\"").append(color(y.last(), y.prev)).append("\">")
                 .append(pct(y.last(), y.prev)).append("</style></td><td>").append(lead == null ? "-" : lead.name).append("</td></tr>");
            }
            b.append("</table></p><p>");
            if (!l.isEmpty()) b.append(l.get(0).name).append("表现最强，").append(l.get(l.size() - 1).name).append("表现最弱。");
            return page("研究报告", b.append("</p>").toString());
        }
        if (p.equals("intro/java/index.wml")) {
            b.append("<p><style color=\"FFFF00\">功能简介</style><br/>本软件提供沪深行情、分时走势、K线图、涨跌排行、板块监测、")
             .append("自选股、全球市场、港股、外汇、商品和人民币汇率。<br/>输入6位代码或拼音首字母即可查询个股。<br/>当前收录证券")
             .append(secs.size() - boards.size()).append("只，板块").append(boards.size()).append("个，货币").append(currencies.size())
             .append("种。<br/><a href=\"").append(base).append("index.wml\">返回首页</a></p>");
            return page("功能简介", b.toString());
        }
        return page("页面不存在", "<p>没有这个页面：" + clean(p) + "<br/><a href=\"" + base + "index.wml\">返回首页</a></p>");
    }
}
