/*
 * Picks a local push message and reports which one was shown; getPushIndex turns an id and a day
 * count into an index in 0–23, getPushMsg looks up that index, and setEvent logs it as an
 * analytics event.
 */
package com.im.plugins;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class LocalPushHelper {
    /**
     * There are 24 entries: indices 0–11 carry the "0" prefix, 12–21 the "1" prefix and 22–23 a
     * "2-…-" prefix, which matches the three event suffixes chosen in setEvent.
     */
    String[] pushMsg = {"0别禁欲了，快来浪吧！",
            "0戏君宝宝很郁闷，来撩一下人家嘛！",
            "0和你在一起，真好",
            "0相识不过几天，却感觉走了10年，回来写戏吧。",
            "0在下似乎弄了个冷门剧，你来帮帮我把",
            "0今日写戏不努力，明日撩妹徒伤悲",
            "0这个剧中有你的CP！",
            "0一位小正太正在看着你，喂真的不是Q版戏君！",
            "0传说，首页的第3部剧中有你命中注定的CP！",
            "0传说，首页的第2部剧中有你的本命角色！",
            "0这位姑娘，你男盆友在剧里那翻天了！"
            , "0【三千青丝束起，一袭白袍加深，佩环别腰，面挂微笑】先生可还记得小女子么？"
            , "1招CP，有人捡么", "1戏友，阿杉在等你回家", "1突然想扩关，对就是你，往这边看", "1卖个师父，寻个老攻", "1买几个徒弟好嘛",
            "1做不到列表，那就帮我暖暖吧", "1大佬都在找师父了，你还在等啥呢！", "1来广场拐个新人姑娘做媳妇！",
            "1心在你那里，谁都拿不走，回来找我吧。", "1过来我们一起撒狗粮吧，你说好不好"
            , "2-53795-初见安，戏君这里有些语言Cos小知识，点开看看", "2-40798-没事来常点《总部》看看，大佬很好撩！"};

    public int getPushIndex(String id, int day) {
        try {
            day += Integer.valueOf(id);
        } catch (Exception e) {
            // a non-numeric id leaves the day alone
        }
        // For example, id "5" with day 30 gives 35 % 24 = 11.
        return day % 24;
    }

    public String getPushMsg(int index) {
        return pushMsg[index % 24];
    }

    public void setEvent(Context context, String event, int index) {
        if (index > -1) {
            // Indices 0–11 log event+"1", 12–21 log event+"2" and 22–23 log event+"3"; the label
            // is the 1-based index, so index 11 logs event+"1" with label "12".
            MobclickAgent.onEvent(context, index > 21 ? event + "3" : (index > 11 ? event + "2" : event + "1"), (index + 1) + "");
        }
    }
}
