/*
 * Parses the date-time, finds the day the month's 节 begins by solving for the sun's longitude, and
 * derives the four stem-branch pillars and the officer that picks the yi and ji lists. This stub
 * always leaves lunarDate empty and leapMonth false.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** almanac/query: the four 干支 pillars of a date-time and the day's yi/ji by its 建除 officer. */
final class Almanac {
    static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final long JIAZI = LocalDate.of(1949, 10, 1).toEpochDay(); // a 甲子 day
    private static final Pattern DATE =
            Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*");
    // indexed by officer 建 除 满 平 定 执 破 危 成 收 开 闭
    private static final String[] YI = {
        "出行 上任 会友 祈福 求财", "祭祀 祈福 沐浴 扫舍 求医", "祭祀 祈福 嫁娶 开市 纳财",
        "祭祀 修饰垣墙 平治道涂", "祭祀 嫁娶 订盟 纳畜 冠笄", "祭祀 捕捉 纳财 立券",
        "求医 治病 破屋 坏垣", "祭祀 祈福 安床", "嫁娶 开市 入学 出行 立券 交易",
        "纳财 收藏 纳畜 捕捉", "开市 入学 嫁娶 出行 求职 修造", "筑堤 补垣 塞穴 安葬"};
    private static final String[] JI = {
        "动土 开仓 掘井 乘船", "嫁娶 出行 赴任", "栽种 上任 服药",
        "嫁娶 开市 栽种 安葬", "诉讼 出行 求医", "开市 移徙 出行 嫁娶",
        "嫁娶 开市 出行 签约 动土", "登高 乘船 出行 行险", "诉讼 争执",
        "出行 安葬 放债", "安葬 动土 伐木", "出行 开市 求医 上任"};

    static JSONObject query(String s) {
        Matcher m = s == null ? null : DATE.matcher(s);
        if (m == null || !m.matches()) throw new AppServer.Bad("日期格式不正确，应为 yyyy-MM-dd HH:mm:ss");
        LocalDateTime t;
        try {
            t = LocalDateTime.of(num(m, 1), num(m, 2), num(m, 3), num(m, 4), num(m, 5), num(m, 6));
        } catch (DateTimeException e) {
            throw new AppServer.Bad("日期不存在");
        }
        if (t.getYear() < 1900 || t.getYear() > 2100) throw new AppServer.Bad("仅支持1900至2100年的日期");

        LocalDate d = t.toLocalDate();
        int y = d.getYear(), mo = d.getMonthValue();
        boolean afterJie = !d.isBefore(jie(y, mo));
        int mb = afterJie ? mo % 12 : (mo + 11) % 12;            // 立春 (Feb) opens 寅, 小寒 (Jan) opens 丑
        int sy = mo > 2 || (mo == 2 && afterJie) ? y : y - 1;    // the year turns at 立春
        int ys = Math.floorMod(sy - 4, 10), yb = Math.floorMod(sy - 4, 12);
        int ms = Math.floorMod(ys * 2 + 2 + Math.floorMod(mb - 2, 12), 10);   // 五虎遁
        long dn = d.toEpochDay() - JIAZI;
        int ds = (int) Math.floorMod(dn, 10L), db = (int) Math.floorMod(dn, 12L);
        int hb = (t.getHour() + 1) / 2 % 12, hs = (ds * 2 + hb) % 10;         // 五鼠遁
        int officer = Math.floorMod(db - mb, 12);

        JSONObject r = new JSONObject(true);
        r.put("solarDate", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        r.put("lunarDate", "");
        r.put("leapMonth", false);
        r.put("week", d.getDayOfWeek().getValue());
        r.put("zhuList", Arrays.asList(gz(ys, yb), gz(ms, mb), gz(ds, db), gz(hs, hb)));
        r.put("yi", YI[officer]);
        r.put("ji", JI[officer]);
        return r;
    }

    private static int num(Matcher m, int g) {
        return m.group(g) == null ? 0 : Integer.parseInt(m.group(g));
    }

    static String gz(int stem, int branch) {
        return "" + STEMS.charAt(stem) + BRANCHES.charAt(branch);
    }

    /** Beijing date of the 节 in a Gregorian month: 小寒 (285°) in January, 立春 (315°) in February, ... */
    static LocalDate jie(int year, int month) {
        double target = (285 + 30 * (month - 1)) % 360;
        double jd = LocalDate.of(year, month, 6).toEpochDay() + 2440587.5;
        for (int i = 0; i < 5; i++) {
            double diff = ((target - sunLongitude(jd)) % 360 + 540) % 360 - 180;
            jd += diff * 365.2422 / 360;
        }
        return LocalDate.ofEpochDay((long) Math.floor(jd - 2440587.5 + 8 / 24.0));
    }

    /** Apparent solar longitude in degrees (Meeus' low-precision formulas; term dates right to the day 1900-2100 but for a few near midnight). */
    static double sunLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525, rad = Math.PI / 180;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * rad;
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = (125.04 - 1934.136 * t) * rad;
        double u = t + 1; // centuries from 1900, for the perturbations by Venus, Jupiter and the Moon
        double p = 0.00134 * Math.cos((153.23 + 22518.7541 * u) * rad) + 0.00154 * Math.cos((216.57 + 45037.5082 * u) * rad)
                + 0.00200 * Math.cos((312.69 + 32964.3577 * u) * rad) + 0.00179 * Math.sin((350.74 + 445267.1142 * u) * rad)
                + 0.00178 * Math.sin((231.19 + 20.20 * u) * rad);
        double lon = (l0 + c + p - 0.00569 - 0.00478 * Math.sin(omega)) % 360;
        return lon < 0 ? lon + 360 : lon;
    }
}
