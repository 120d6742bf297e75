package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** luck/daily (star-sign reading of the day) and divination/explain (coin hexagram). */
final class Readings {
    static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
        "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // sign starting in month i+1
    private static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色",
        "紫色", "白色", "黑色", "金色", "粉色", "灰色"};
    private static final String[] ADVICE = {"宜稳扎稳打，按计划推进", "不妨主动出击，把握机会",
        "多与朋友交流会有收获", "注意劳逸结合，早些休息", "凡事三思而后行", "保持耐心，好事将近"};

    // divination/explain: asked matter by type, its reading group (感情 婚姻 财运 工作 升学) by tendency (吉 平 凶)
    private static final int[] TYPES = {1, 2, 5, 6, 13, 27, 31, 30};
    private static final String[] MATTERS = {"男性感情", "女性感情", "男性婚姻", "女性婚姻", "财运", "财运", "工作", "升学"};
    private static final int[] GROUP = {0, 0, 1, 1, 2, 2, 3, 4};
    private static final String[][] READ = {
        {"感情顺遂，真心相待便能得到回应。", "感情平稳，需多沟通，不宜操之过急。", "感情多波折，宜冷静观察，勿强求。"},
        {"婚姻和美，家庭和睦，可定终身之事。", "婚姻平淡中见真情，彼此体谅则安。", "婚姻易生嫌隙，宜退一步，以和为贵。"},
        {"财运亨通，正财稳健，可适度进取。", "财运平平，宜守不宜攻，量入为出。", "财运受阻，谨防破财，不宜投资借贷。"},
        {"工作顺利，易得贵人相助，可争取晋升。", "工作按部就班，踏实做事自有回报。", "工作压力较大，防小人是非，宜低调行事。"},
        {"学业有成，考运佳，升学有望。", "成绩平稳，尚需加倍努力方能如愿。", "学业多阻，宜查漏补缺，另作准备。"}};
    private static final Map<String, JSONArray> HEXAGRAMS = new HashMap<>(); // "bottom..top" bits, 1 = yang

    static {
        String text = new String(AppServer.resource("hexagrams.json"), StandardCharsets.UTF_8);
        for (Object o : JSON.parseArray(text)) HEXAGRAMS.put(((JSONArray) o).getString(0), (JSONArray) o);
    }

    static JSONObject daily(String month, String day, LocalDate today) {
        int m, d;
        try {
            m = Integer.parseInt(month.trim());
            d = Integer.parseInt(day.trim());
        } catch (RuntimeException e) {
            throw new AppServer.Bad("请输入正确的出生月日");
        }
        if (m < 1 || m > 12 || d < 1 || d > Month.of(m).maxLength()) throw new AppServer.Bad("请输入正确的出生月日");
        int sign = d >= START[m - 1] ? m % 12 : m - 1;
        Random r = new Random((sign + 1) * 0x9E3779B97F4A7C15L ^ today.toEpochDay() * 0xC2B2AE3D27D4EB4FL);
        int all = 50 + r.nextInt(50), money = 50 + r.nextInt(50), love = 50 + r.nextInt(50), work = 50 + r.nextInt(50);
        JSONObject o = new JSONObject(true);
        o.put("all", all + "%");
        o.put("money", money + "%");
        o.put("love", love + "%");
        o.put("work", work + "%");
        o.put("health", 50 + r.nextInt(50) + "%");
        o.put("color", COLORS[r.nextInt(COLORS.length)]);
        o.put("number", String.valueOf(1 + r.nextInt(9)));
        o.put("qfriend", SIGNS[(sign + 1 + r.nextInt(11)) % 12]);
        o.put("star", SIGNS[sign]);
        String best = money >= love && money >= work ? "财运" : love >= work ? "爱情" : "事业";
        o.put("summary", SIGNS[sign] + "今日整体运势" + (all >= 85 ? "极佳" : all >= 70 ? "不错" : "平稳")
                + "，" + best + "方面表现突出，" + ADVICE[r.nextInt(ADVICE.length)] + "。");
        return o;
    }

    static JSONObject explain(Integer type, JSONArray lines) {
        int k = 0;
        while (k < TYPES.length && (type == null || TYPES[k] != type)) k++;
        if (k == TYPES.length) throw new AppServer.Bad("不支持的占问类型");
        if (lines == null || lines.size() != 6) throw new AppServer.Bad("需要六个爻");
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            Integer v = lines.getInteger(i);
            if (v == null || v < 6 || v > 9) throw new AppServer.Bad("爻值只能是6、7、8、9");
            bits.append(v % 2 == 1 ? '1' : '0');
        }
        JSONArray h = HEXAGRAMS.get(bits.toString());
        String tendency = h.getString(3);
        JSONObject o = new JSONObject(true);
        o.put("guaName", h.getString(1));
        o.put("desc", "卦辞：" + h.getString(2) + "\n问" + MATTERS[k] + "（" + tendency + "）："
                + READ[GROUP[k]]["吉平凶".indexOf(tendency)]);
        return o;
    }
}
