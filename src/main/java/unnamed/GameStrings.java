/*
 * Holds the game's fixed text as public static string arrays that other classes index by position,
 * with no logic of its own. Some tables share a shape: the achievement titles and hints run in
 * parallel, and so do the help topics and help texts. Some entries carry markers, such as '$', '&'
 * digits or a letter-and-two-digit prefix, that the code shown here does not interpret. WheelMenu
 * reads menuItems directly and wraps any index into its length.
 */
package unnamed;

public final class GameStrings {

    /**
     * Seven main-menu labels. WheelMenu takes its wheel index modulo this array's length, so
     * adding or removing an entry changes how the wheel wraps.
     */
    public static final String[] menuItems = new String[]{
        "职业模式",
        "快速开始",
        "高级挑战",
        "游戏介绍",
        "高分榜",
        "选项",
        "退出"
    };

    /**
     * Twenty entries, and the last four are empty strings, so any caller that indexes this table
     * must accept a blank result for those slots.
     */
    public static final String[] gestureNames = new String[]{
        "手拉滑水",
        "手拉后滑",
        "起跳",
        "起跳",
        "起跳",
        "前翘板",
        "后翘板",
        "抓板",
        "左翘板",
        "前空翻",
        "360度旋转",
        "左空翻",
        "后空翻",
        "右空翻",
        "横杆滑行",
        "横杆后滑",
        "",
        "",
        "",
        ""
    };

    /**
     * Twenty-one achievement titles, kept index for index with achievementHints below.
     */
    public static final String[] achievementTitles = new String[]{
        "收集气球",
        "完成一个横杆的滑行",
        "4000 连击得分",
        "7000 连击得分",
        "高级得分",
        "初级得分",
        "超级得分",
        "前空翻越过一道水痕",
        "不要碰到暗礁",
        "完成一个双组合动作",
        "完成一个多组合动作",
        "收集超级气球",
        "跳上横杆",
        "跳过4个渔船",
        "在空中做2次右空翻",
        "落地超过30次",
        "10000 连击得分",
        "不要摔倒",
        "完成3个动作的一个组合",
        "跳过3个障碍物",
        "手动滑水10秒"
    };

    /**
     * Same order and count as achievementTitles, with each entry prefixed by '-'. Reordering one
     * array without the other would pair hints with the wrong titles.
     */
    public static final String[] achievementHints = new String[]{
        "-收集气球",
        "-完成一次横杆滑行",
        "-4000 连击得分",
        "-7000 连击得分",
        "-高级得分",
        "-初级得分",
        "-超级得分",
        "-前空翻越过一道水痕",
        "-不要碰到暗礁",
        "-完成一个双组合动作",
        "-完成一个多组合动作",
        "-收集超级气球",
        "-跳上横杆",
        "-跳过4个渔船",
        "-在空中做2次右空翻",
        "-落地超过30次",
        "-10000 连击得分",
        "-不要摔倒",
        "-完成3个动作的一个组合",
        "-跳过3个障碍",
        "-手动滑水10秒"
    };

    /**
     * Six location names.
     */
    public static final String[] locationNames = new String[]{
        "塔斯湖",
        "德尔塔",
        "香港",
        "鲍威尔湖",
        "小海湾",
        "沙撒里多"
    };

    /**
     * Five long texts that '$' splits into segments of about nine characters each.
     */
    public static final String[] storyTexts = new String[]{
        "冬季赛结束了，一个$世界上最高最深的湖$成为了我们的运动场，$周围满是终年被雪覆$盖的高山和松树，湖$水和冰晶融合，非常$清澈，你可以看到水$下75英尺。",
        "在河流和海洋交汇的$地方水是黑暗的，但$是这些平静的浅水确$非常适合水上运动。",
        "香港一个交通非常拥$挤的地方。时间是晚$上，水很凉，非常适$合滑水，踩在滑水板$上穿越豪华船饭店，$或者是破烂的小船。",
        "啊哈，在最南方，西$班牙的苔藓、海滩、$渔船。在一个滑水场$所里你还能要求什么$呢？我知道，平滑的$水面，一个漂亮的水$痕，再加上一个班卓$琴手专门为你弹奏的$美妙音符。",
        "穿过旧金山，来到这$个小海港，它服务于$海湾地区的游客。观$鲸者、帆船和偶然出$现的鲨鱼将会是你的$邻居。"
    };

    /**
     * Six help pages, one per entry of helpTopics and in the same order. Each page starts with an
     * '&' digit pair, and '$' divides the lines, with "$ $" giving a blank segment.
     */
    public static final String[] helpTexts = new String[]{
        "&2游戏模式$ $&1职业模式:$用一个选手完成$任务要求来解开$新的关卡，和获$得点数以提升能$力。$ $&1快速游戏：$可以玩未解开的$关卡，在3分钟$的时间里尽量获$得多的分数。$ $&1爆破气球：$可以玩未解开的$关卡，在3分钟的$时间里尽量获得$多的分数，通过$爆破气球，可以$得到额外的分数$累加奖励。",
        "&2控制$ $左/右 = 移动$ $1-9 = 空中技巧$ $* = 手动拉绳$ $确定键 = 跳起$ $6 = 确定增加人物状态数值",
        "&2空中特技只能在空中$通过按数字键1-9完$成，在落地之前尝试$各种组合动作！",
        "&2手动$ $手动拉绳$ $左/右 = 移动$ $上/下 = 平衡$ $在水面上手动表演，$按*键，不要让力量$槽达到最高点，不然$会摔倒。你可以通过$让力量槽达到最低点$或者跳起来结束手动。$再次按*键可以切换$到前手动。通过手动$可以让你的空中一串$特技连击获得更高的$分数。",
        "&2横杆特技$ $横杆滑行$ $左/右 = 平衡$ $和横杆站成一条直线$然后开始滑行，不要$让力量槽到达左右的$任何一端以保持平衡，$不然你将会摔下横杆，$滑行的时间越长，越$难保持平衡。你可以$通过完成此横杆的滑$行，或者跳离横杆来$停止横杆滑行。按#$键换成背后滑行。横$杆可以让你的特技连$在一起算分。",
        "&2得分$ $最好的得分方式是把$你的特技连接在一起$算分。在一个连击中$的任何一个特技都会$累计在你的得分中。$运用好手动滑行和横$杆滑行可以把空中特$技连接起来。请随时$注意在屏幕左上方的$连击力量槽。"
    };

    public static final String[] helpTopics = new String[]{
        "游戏模式",
        "操作控制",
        "空中特技",
        "手动",
        "横杆特技",
        "得分"
    };

    /**
     * Index 0 is "no" and index 1 is "yes", so a boolean maps to an index as 0 or 1.
     */
    public static final String[] yesNoOptions = new String[]{
        "否",
        "是"
    };

    /**
     * Seven rider names, each with a trailing space kept in the string.
     */
    public static final String[] characterNames = new String[]{
        "爱泽琳 ",
        "露丝 ",
        "安琦丽可 ",
        "佩儿 ",
        "爱丽丝 ",
        "蜜雪儿 ",
        "娜娜 "
    };

    /**
     * Unlike the other tables this one is not final, so the array reference itself can be
     * reassigned at run time.
     */
    public static String[] trickNames = new String[]{
        "起跳",
        "滞空时间",
        "旋转",
        "滑杆技术",
        "手动",
        "落地"
    };

    /**
     * Each entry starts with a letter, two digits and an underscore ahead of the visible text, and
     * a space follows some of those prefixes.
     */
    public static final String[] levelMenuItems = new String[]{
        "n10_目标等级",
        "n11_ ",
        "n12_更多一些",
        "n13_掌握决窍",
        "n14_3分钟之内",
        "s19_ "
    };

    public static final String[] bonusMenuItems = new String[]{
        "n10_目标等级",
        "n11_ ",
        "n12_掌握决窍",
        "n13_收集",
        "n14_不同颜色",
        "n15_汽球",
        "n16_得到更多分数",
        "n17_增加",
        "s19_ "
    };

    /**
     * Uses the same prefix form, with 'n' on the first entry and 's' on the rest.
     */
    public static final String[] pauseMenuItems = new String[]{
        "n00_暂停",
        "s01_继续游戏",
        "s02_查看任务",
        "s03_中止任务",
        "s04_重新开始"
    };

    public static final String[] soundMenuItems = new String[]{
        "n00_声音选项",
        "s10_声音开",
        "s11_声音关"
    };

    public static final String[] systemMenuItems = new String[]{
        "复位",
        "关于"
    };

    /**
     * The seven rider names in the same order as characterNames, plus an eighth "all riders" entry
     * at index 7.
     */
    public static final String[] characterChoices = new String[]{
        "爱泽琳 ",
        "露丝 ",
        "安琦丽可 ",
        "佩儿 ",
        "爱丽丝 ",
        "蜜雪儿 ",
        "娜娜 ",
        "所有选手"
    };

    public static final String[] confirmOptions = new String[]{
        "否",
        "是"
    };

    /**
     * Five entries, and the last is the super balloon.
     */
    public static final String[] balloonTypes = new String[]{
        "汽球一",
        "汽球二",
        "汽球三",
        "汽球四",
        "超级汽球"
    };
}
