import com.nokia.mid.ui.FullCanvas;

import tilemap.TileMapView;

/**
 * 游戏画面，基于 Nokia 的 FullCanvas 全屏画布，并实现 Runnable。
 */
public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * This one view supplies both the objects (objectAt) and the tile grid (layer.layer) that
	 * isPassable reads, so both checks always look at the same map.
	 */
	private TileMapView layer = new TileMapView("layer");
	
	/**
	 * 存放对话框的文字
	 */
	private String dialogLines[];
	
	/**
	 * Each matching case replaces dialogLines with a new array. A number with no case, such as 1,
	 * 2, a negative value or anything above 34, leaves dialogLines unchanged: it keeps the text
	 * from the last matching call, or stays null if none has run.
	 */
	private void loadMessages(int i) {//根据传入的数字读取不同的文字
		// The case number is the only link between a caller and its text, and the numbering has
		// gaps (1 and 2 are absent). Renumbering or reusing a case changes which dialog every
		// caller of that number gets.
		switch (i) {
		case 0:
			// Array sizes are often larger than the number of lines filled, so the trailing slots
			// stay null. Here 9 slots hold entries 0 to 7, leaving index 8 null. Any loop over
			// dialogLines.length reaches these null slots and must allow for them.
			dialogLines = new String[9];
			// Text is pre-broken into lines of about ten full-width characters, and sentences and
			// words are split across entries (for example 兰若寺怎 / 么走 in case 3). Editing one line
			// usually means rebalancing its neighbours to keep that width.
			dialogLines[0] = "掌柜：上好的南北货品";
			dialogLines[1] = "应有尽有，客官要买东";
			dialogLines[2] = "东西呢？西还是卖";
			// An empty string is a filled entry and is distinct from the null slots left unset at
			// the end of an array.
			dialogLines[3] = "";
			dialogLines[4] = "请发送短信购买，资费";
			dialogLines[5] = "1元/条可以获得全部物";
			dialogLines[6] = "品。*键确定,#键取消";
			dialogLines[7] = "";
			break;
		case 3:
			// 35 slots with entries 0 to 33 filled, so index 34 is null.
			dialogLines = new String[35];
			dialogLines[0] = "掌柜：客官是来住宿的";
			dialogLines[1] = "吧本店有上好的客房，";
			dialogLines[2] = "晚上还有特殊服务！";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：不好意思，我";
			dialogLines[5] = "不是来住店的，我是聚";
			dialogLines[6] = "宝斋银号派来收帐的。";
			dialogLines[7] = "";
			dialogLines[8] = "掌柜：收帐的？！……";
			dialogLines[9] = "";
			dialogLines[10] = "宁采臣：啊，我的帐本";
			dialogLines[11] = "哪里去了？一定是路上";
			dialogLines[12] = "弄丢了。";
			dialogLines[13] = "";
			dialogLines[14] = "掌柜：没有帐本就是没";
			dialogLines[15] = "有欠你的帐，你还不快";
			dialogLines[16] = "滚不要耽误我做生意！";
			dialogLines[17] = "";
			dialogLines[18] = "宁采臣：可是收不到帐";
			dialogLines[19] = "我就没盘缠回去啊，天";
			dialogLines[20] = "快黑了请问哪里有不要";
			dialogLines[21] = "钱可以住宿的地方，等";
			dialogLines[22] = "明天我找到帐本我再来";
			dialogLines[23] = "";
			dialogLines[24] = "掌柜：不要钱还想住宿";
			dialogLines[25] = "，去兰若寺吧！";
			dialogLines[26] = "宁采臣：请问兰若寺怎";
			dialogLines[27] = "么走？";
			dialogLines[28] = "掌柜：出门向北走出城";
			dialogLines[29] = "就是。小子，成了鬼可";
			dialogLines[30] = "不要来找我哦";
			dialogLines[31] = "";
			dialogLines[32] = "宁采臣：谢谢了！";
			dialogLines[33] = "";
			break;
		case 4:
			// 5 slots with entries 0 to 3 filled, so index 4 is null.
			dialogLines = new String[5];
			dialogLines[0] = "宁采臣：终于到郭北镇";
			dialogLines[1] = "了，天都快黑了。还是";
			dialogLines[2] = "快些去云来客栈把事";
			dialogLines[3] = "情办了吧！";
			break;
		case 5:
			// Exactly two slots and both are filled, so this message has no null tail. Case 16 is
			// built the same way.
			dialogLines = new String[2];
			dialogLines[0] = "掌柜：都说了没有钱给";
			dialogLines[1] = "你了。快滚吧！";
			break;
		case 6:
			// 3 slots with only two lines, so index 2 is null. Cases 8, 9, 11, 14, 26 and 34 also
			// leave one trailing null.
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：快些去云来客";
			dialogLines[1] = "栈把事情办了吧！";
			break;
		case 7:

			dialogLines = new String[17];
			dialogLines[0] = "宁采臣：在下在此借宿";
			dialogLines[1] = "一宿如有打搅请原谅！";
			dialogLines[2] = "燕赤霞：小子，你还是";
			dialogLines[3] = "快离开这里吧，看你白";
			dialogLines[4] = "白嫩嫩的被妖怪吃了太";
			dialogLines[5] = "可惜。";
			dialogLines[6] = "宁采臣：妖怪？大侠好";
			dialogLines[7] = "意在下心领了在下只打";
			dialogLines[8] = "搅一宿明天一早就离开";
			dialogLines[9] = "（真有妖怪这家伙还呆";
			dialogLines[10] = "在这里？！分明就是江";
			dialogLines[11] = "湖术士，危言耸听。）";
			dialogLines[12] = "燕赤霞：不知天高地厚";
			dialogLines[13] = "的臭小子，见了阎王可";
			dialogLines[14] = "别说我没提醒你啊。";
			dialogLines[15] = "";
			break;
		case 8:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：一路长途跋涉";
			dialogLines[1] = "今晚早点休息吧。";
			break;
		case 9:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：荒郊野外居然";
			dialogLines[1] = "还有如此优美的琴声";
			break;
		case 10:
			// 29 slots with entries 0 to 27 filled, so the last slot is null. Cases 12 and 24 are
			// built the same way.
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：婉转悠扬真是";
			dialogLines[1] = "美妙啊！";
			dialogLines[2] = "聂小倩：承蒙公子夸奖";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：不过姑娘好象";
			dialogLines[5] = "有心事。";
			dialogLines[6] = "聂小倩：公子何出此言";
			dialogLines[7] = "";
			dialogLines[8] = "宁采臣：琴声虽美却蕴";
			dialogLines[9] = "涵着一个“愁”字。不";
			dialogLines[10] = "知在下说的对吗。";
			dialogLines[11] = "";
			dialogLines[12] = "聂小倩：……难得遇到";
			dialogLines[13] = "知音，我就住在附近，";
			dialogLines[14] = "公子不妨到寒舍小坐，";
			dialogLines[15] = "一起品酒赏琴。";
			dialogLines[16] = "宁采臣：姑娘好意在下";
			dialogLines[17] = "心领了，夜深了多有不";
			dialogLines[18] = "便。姑娘衣衫单薄容易";
			dialogLines[19] = "着凉，还早点回去歇息";
			dialogLines[20] = "吧。明日在下定到府上";
			dialogLines[21] = "拜访。对了在下宁采臣";
			dialogLines[22] = "还没请教姑娘大名。";
			dialogLines[23] = "";
			dialogLines[24] = "聂小倩：小女子聂小倩";
			dialogLines[25] = "";
			dialogLines[26] = "宁采臣：小倩姑娘在下";
			dialogLines[27] = "先行告退，后会有期。";

			break;
		case 11:
			dialogLines = new String[3];
			dialogLines[0] = "救命啊！（远处传来）";
			dialogLines[1] = "宁采臣：？？？";
			break;
		case 12:
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：让小倩姑娘受";
			dialogLines[1] = "惊了！";
			dialogLines[2] = "聂小倩：多谢宁公子相";
			dialogLines[3] = "救！原来公子不仅是风";
			dialogLines[4] = "雅之士，武功还这么了";
			dialogLines[5] = "得，真是文武全才啊！";
			dialogLines[6] = "宁采臣：这年头没有个";
			dialogLines[7] = "一专多能的很难立足的";
			dialogLines[8] = "聂小倩：啊，不好，我";
			dialogLines[9] = "的走了。";
			dialogLines[10] = "宁采臣：小倩姑娘为什";
			dialogLines[11] = "么这么行色匆忙？";
			dialogLines[12] = "聂小倩：再不走被他抓";
			dialogLines[13] = "住就没命了。";
			dialogLines[14] = "宁采臣：谁啊？";
			dialogLines[15] = "";
			dialogLines[16] = "聂小倩：就是住兰若寺";
			dialogLines[17] = "里那个人啊。";
			dialogLines[18] = "宁采臣：他？一看知道";
			dialogLines[19] = "不是好人，你快走我帮";
			dialogLines[20] = "你引开他。请问什么时";
			dialogLines[21] = "候还能再见到姑娘？";
			dialogLines[22] = "聂小倩：你也快走吧，";
			dialogLines[23] = "离开这里，走的越远越";
			dialogLines[24] = "好，再也不要回来。";
			dialogLines[25] = "";
			dialogLines[26] = "宁采臣：明日此时此地，";
			dialogLines[27] = "不见不散！";

			break;
		case 13:
			dialogLines = new String[12];
			dialogLines[0] = "燕赤霞：不怕死的小子";
			dialogLines[1] = "今晚有没有见到不干净";
			dialogLines[2] = "的东西？";
			dialogLines[3] = "";
			dialogLines[4] = "宁采臣：除了眼前这个";
			dialogLines[5] = "其他什么都没看见";
			dialogLines[6] = "燕赤霞：臭小子，天亮";
			dialogLines[7] = "了你快滚吧！不要再让";
			dialogLines[8] = "我在这里看到你。不然";
			dialogLines[9] = "我杀了你，留你个全尸";
			dialogLines[10] = "比被鬼吃掉划算。";
			dialogLines[11] = "";
			break;
		case 14:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：好象还有什么";
			dialogLines[1] = "事没做完呢！";
			break;
		case 15:
			dialogLines = new String[19];
			dialogLines[0] = "掌柜：啊！你…你是人";
			dialogLines[1] = "是鬼啊。";
			dialogLines[2] = "宁采臣：活生生一个人";
			dialogLines[3] = "如假包换。";
			dialogLines[4] = "掌柜：昨晚你不是去了";
			dialogLines[5] = "兰若寺了吗？";
			dialogLines[6] = "宁采臣：是啊，还遇上";
			dialogLines[7] = "知音佳人，好不快活。";
			dialogLines[8] = "掌柜：客人都被你吓走";
			dialogLines[9] = "了，我惹不起你。这是";
			dialogLines[10] = "欠的500两，你快走吧";
			dialogLines[11] = "";
			// The leading spaces belong to the string. Trimming them changes where this line sits
			// relative to the lines around it.
			dialogLines[12] = "     得到500两";
			dialogLines[13] = "";
			dialogLines[14] = "宁采臣：那就多谢了。";
			// The trailing space is part of the string, so the text is one character wider than it
			// looks.
			dialogLines[15] = "我要间小一点的房间 ";
			dialogLines[16] = "掌柜：我们这里全客满";
			dialogLines[17] = "了，你还是去兰若寺吧";
			break;
		case 16:
			dialogLines = new String[2];
			dialogLines[0] = "掌柜：你不要在来了，";
			dialogLines[1] = "钱全都给你了啊。";
			break;
		case 17:

			dialogLines = new String[12];
			dialogLines[0] = "宁采臣：这幅美女梳洗";
			dialogLines[1] = "图栩栩如生，是难得的";
			dialogLines[2] = "珍品啊！";
			dialogLines[3] = "";
			dialogLines[4] = "商人：公子果然好品位";
			dialogLines[5] = "，难得遇到懂画行家，";
			dialogLines[6] = "这样吧，我给你打8折";
			dialogLines[7] = "50文卖给你！";
			dialogLines[8] = "宁采臣：不好意思，在";
			dialogLines[9] = "下现在身无分文。";
			dialogLines[10] = "商人：品位高地位低有";
			dialogLines[11] = "屁用，别挡着我做生意";
			break;
		case 18:
			dialogLines = new String[23];
			dialogLines[0] = "宁采臣：这幅美女梳洗";
			dialogLines[1] = "图能卖给我吗？";
			dialogLines[2] = "商人：看来公子很喜欢";
			dialogLines[3] = "这幅画啊。";
			dialogLines[4] = "宁采臣：是啊，我突然";
			dialogLines[5] = "想起怎么那么眼熟了，";
			dialogLines[6] = "昨晚我还在兰若寺外遇";
			dialogLines[7] = "见过画中这位姑娘。";
			dialogLines[8] = "商人：啊，兰若寺？见";
			dialogLines[9] = "到画中人？你是遇到鬼";
			dialogLines[10] = "了吧，画中人已经死了";
			dialogLines[11] = "一年多了！这是我从盗";
			dialogLines[12] = "墓人手里买到的。我一";
			dialogLines[13] = "直觉的这画怪怪的，你";
			dialogLines[14] = "既然喜欢我就送给你好";
			dialogLines[15] = "了。";
			dialogLines[16] = "宁采臣：老板这么慷慨";
			dialogLines[17] = "我也就恭敬不如从命了";
			dialogLines[18] = "，但你也不要这样说这";
			dialogLines[19] = "位姑娘啊。";
			dialogLines[20] = "商人：……";
			dialogLines[21] = "";
			break;
		case 19:
			dialogLines = new String[2];
			dialogLines[0] = "商人：卖画啊，快来看";
			dialogLines[1] = "啊！";
			break;
		case 20:

			dialogLines = new String[21];
			dialogLines[0] = "聂小倩：公子怎么来了";
			dialogLines[1] = "";
			dialogLines[2] = "宁采臣：不是说要来听";
			dialogLines[3] = "你弹琴的吗？！";
			dialogLines[4] = "聂小倩：昨晚多谢公子";
			dialogLines[5] = "相助才得以脱身。";
			dialogLines[6] = "宁采臣：举手之劳何足";
			dialogLines[7] = "挂齿。都那么熟了以后";
			dialogLines[8] = "直接叫我宁采臣就好。";
			dialogLines[9] = "";
			dialogLines[10] = "聂小倩：好的，宁公…";
			dialogLines[11] = "宁采臣。";
			dialogLines[12] = "聂小倩：啊，不好，姥";
			dialogLines[13] = "姥回来了";
			dialogLines[14] = "宁采臣：？？？";
			dialogLines[15] = "";
			dialogLines[16] = "聂小倩：我家里人不允";
			dialogLines[17] = "许我和陌生人交往，快";
			dialogLines[18] = "闭上眼睛，我带你去个";
			dialogLines[19] = "地方躲起来。";
			break;
		case 21:
			dialogLines = new String[11];
			dialogLines[0] = "聂小倩：可以睁开了，";
			dialogLines[1] = "这里是我的房间。";
			dialogLines[2] = "宁采臣：这么快，好象";
			dialogLines[3] = "飘上来的一样。";
			dialogLines[4] = "姥姥：小倩，开门啊。";
			dialogLines[5] = "";
			dialogLines[6] = "聂小倩：糟糕，姥姥上";
			dialogLines[7] = "来了。姥姥鼻子很灵的";
			dialogLines[8] = "怎么办？！！快，快藏";
			dialogLines[9] = "到浴盆里去。";
			break;
		case 22:
			dialogLines = new String[11];
			dialogLines[0] = "姥姥：怎么这么久才开";
			dialogLines[1] = "门？还不出去给我找干";
			dialogLines[2] = "活！这两天怎么一个也";
			dialogLines[3] = "没给我送来？";
			dialogLines[4] = "聂小倩：让姥姥久等了";
			dialogLines[5] = "，小倩沐浴完就出去。";
			dialogLines[6] = "姥姥：勤快点就好，不";
			dialogLines[7] = "要当你还是富家千金。";
			dialogLines[8] = "聂小倩：小倩知道了。";
			dialogLines[9] = "请姥姥放心。";
			break;
		case 23:
			dialogLines = new String[7];
			dialogLines[0] = "聂小倩：公子为何这样";
			dialogLines[1] = "看着小倩。";
			dialogLines[2] = "宁采臣：小倩姑娘不仅";
			dialogLines[3] = "美若天仙而且身材很棒";
			dialogLines[4] = "聂小倩：你又在取笑小";
			dialogLines[5] = "倩了…(脸上泛起红霞)";
			break;
		case 24:
			dialogLines = new String[29];
			dialogLines[0] = "宁采臣：小倩这是我在";
			dialogLines[1] = "镇上买的画，画中人好";
			dialogLines[2] = "象你啊，所以特意送给";
			dialogLines[3] = "你。";
			dialogLines[4] = "聂小倩：啊！画中人正";
			dialogLines[5] = "是小倩。这是小倩丢失";
			dialogLines[6] = "的心爱之物，采臣能帮";
			dialogLines[7] = "我找到真是有缘之人。";
			dialogLines[8] = "宁采臣：我这就向姥姥";
			dialogLines[9] = "提亲求她把你娶配给我";
			dialogLines[10] = "聂小倩：万万使不得，";
			dialogLines[11] = "天亮前你就离开这里，";
			dialogLines[12] = "再也不要来找我，我与";
			dialogLines[13] = "采臣你缘分到此已尽…";
			dialogLines[14] = "宁采臣：为什么？难道";
			dialogLines[15] = "你不爱我吗？";
			dialogLines[16] = "聂小倩：…这，我，我";
			dialogLines[17] = "已经许配他人，你就当";
			dialogLines[18] = "今晚是场误会，忘记我";
			dialogLines[19] = "吧，好好的生活。";
			dialogLines[20] = "宁采臣：小倩！你是不";
			dialogLines[21] = "是被逼的？那好，我立";
			dialogLines[22] = "刻就带你逃出这里，去";
			dialogLines[23] = "只有我们两人的地方。";
			dialogLines[24] = "聂小倩：我心意已绝，";
			dialogLines[25] = "天快亮了采臣你快走吧";
			dialogLines[26] = "宁采臣：……";
			dialogLines[27] = "";

			break;
		case 25:
			dialogLines = new String[19];
			dialogLines[0] = "燕赤霞：看你萎靡不振";
			dialogLines[1] = "是不是遇到鬼了？";
			dialogLines[2] = "宁采臣：自古多情空余";
			dialogLines[3] = "恨，好梦由来最易醒…";
			dialogLines[4] = "你是不会理解我此时的";
			dialogLines[5] = "心情的。小倩…小倩…";
			dialogLines[6] = "燕赤霞：看来你是真遇";
			dialogLines[7] = "上鬼了，居然没死？";
			dialogLines[8] = "宁采臣：你不要再挖苦";
			dialogLines[9] = "人了，好不好。";
			dialogLines[10] = "燕赤霞：臭小子，天亮";
			dialogLines[11] = "以后你再去兰若寺后面";
			dialogLines[12] = "看看吧，那里不过是一";
			dialogLines[13] = "片孤坟。";
			dialogLines[14] = "宁采臣：那里明明是小";
			dialogLines[15] = "倩家，你不要恶意中伤";
			dialogLines[16] = "燕赤霞：傻小子，是否";
			dialogLines[17] = "中伤去看看便知。";
			break;
		case 26:
			dialogLines = new String[3];
			dialogLines[0] = "宁采臣：啊！怎么会这";
			dialogLines[1] = "样？天黑前快离开这里";
			break;
		case 27:
			// 39 slots with entries 0 to 37 filled, so index 38 is null.
			dialogLines = new String[39];
			dialogLines[0] = "宁采臣：你到底是人是";
			dialogLines[1] = "鬼？";
			dialogLines[2] = "聂小倩：实不相瞒，小";
			dialogLines[3] = "倩的确是孤魂野鬼。";
			dialogLines[4] = "宁采臣：原来你一直在";
			dialogLines[5] = "欺骗我！";
			dialogLines[6] = "聂小倩：小倩本是官宦";
			dialogLines[7] = "人家的千金。由于时事";
			dialogLines[8] = "混乱家父被奸人所害，";
			dialogLines[9] = "小倩幸免逃脱，在途中";
			dialogLines[10] = "遇到强盗，冤死此处。";
			dialogLines[11] = "魂魄又被树妖控制无法";
			dialogLines[12] = "进入轮回。树妖利用我";
			dialogLines[13] = "引诱男人供它练就邪功";
			dialogLines[14] = "，小倩自知罪孽深重却";
			dialogLines[15] = "身不由己。";
			dialogLines[16] = "宁采臣：那你为何没有";
			dialogLines[17] = "加害于我？";
			dialogLines[18] = "聂小倩：采臣你是好人";
			dialogLines[19] = "，见色不贪，心地善良";
			dialogLines[20] = "。小倩此生能遇见你是";
			dialogLines[21] = "最大的幸运。可小倩与";
			dialogLines[22] = "采臣有缘无份…勿要多";
			dialogLines[23] = "言，姥姥已经知道了我";
			dialogLines[24] = "们的事，这次就是叫我";
			dialogLines[25] = "来杀你的，你快逃吧！";
			dialogLines[26] = "宁采臣：我走了你怎么";
			dialogLines[27] = "办？我们一起走吧。";
			dialogLines[28] = "聂小倩：不行，你不要";
			dialogLines[29] = "管我，你快走吧。不然";
			dialogLines[30] = "就来不急了。忘记我，";
			dialogLines[31] = "好好的生活。";
			dialogLines[32] = "姥姥：好一对同命鸳鸯";
			dialogLines[33] = "。这小子肉好嫩啊，我";
			dialogLines[34] = "好久没吃这么有营养的";
			dialogLines[35] = "肉了，哈哈！";
			dialogLines[36] = "宁采臣：妖怪，看我怎";
			dialogLines[37] = "么收拾你！";
			break;
		case 28:
			// 57 slots with entries 0 to 55 filled, so index 56 is null. This is the longest
			// message, and any fixed-size buffer or page count built from dialogLines must fit 57
			// entries.
			dialogLines = new String[57];
			dialogLines[0] = "姥姥：臭小子，乖乖受";
			dialogLines[1] = "死吧！";
			dialogLines[2] = "聂小倩：姥姥求求你放";
			dialogLines[3] = "了采臣吧！";
			dialogLines[4] = "姥姥：吃里爬外的东西";
			dialogLines[5] = "我要你也一起陪葬！";
			dialogLines[6] = "燕赤霞：大胆妖孽，还";
			dialogLines[7] = "不束手就擒！";
			dialogLines[8] = "姥姥：原来是燕赤霞，";
			dialogLines[9] = "我们向来井水不犯河水";
			dialogLines[10] = "今天本座处理家务事，";
			dialogLines[11] = "你难道也有兴趣参合。";
			dialogLines[12] = "燕赤霞：你们妖怪的事";
			dialogLines[13] = "情我不管，但你要是动";
			dialogLines[14] = "这个小子一根汗毛，别";
			dialogLines[15] = "别怪我不客气！";
			dialogLines[16] = "姥姥：本座就卖你一个";
			dialogLines[17] = "面子。最好不要让我再";
			dialogLines[18] = "看到这个小子，不然…";
			dialogLines[19] = "贱人，回去再收拾你！";
			dialogLines[20] = "宁采臣：多谢大侠救命";
			dialogLines[21] = "之恩。";
			dialogLines[22] = "燕赤霞：臭小子，今天";
			dialogLines[23] = "你不死算你命大。";
			dialogLines[24] = "宁采臣：请大侠帮忙救";
			dialogLines[25] = "救小倩吧。";
			dialogLines[26] = "燕赤霞：你真是执迷不";
			dialogLines[27] = "悟。鬼怪多变你以为她";
			dialogLines[28] = "会是真的喜欢你吗？不";
			dialogLines[29] = "要被假象迷惑。再说人";
			dialogLines[30] = "鬼殊途，你们是不会有";
			dialogLines[31] = "结果的，死心吧。";
			dialogLines[32] = "宁采臣：小倩不是你说";
			dialogLines[33] = "的那种人。大侠不帮忙";
			dialogLines[34] = "那只好在下独自前往了";
			dialogLines[35] = "。";
			dialogLines[36] = "燕赤霞：那怪物乃千年";
			dialogLines[37] = "树妖，你去无非是自寻";
			dialogLines[38] = "死路。真是冤孽啊。我";
			dialogLines[39] = "指你一条明路，但能否";
			dialogLines[40] = "成功就要看你的造化了";
			dialogLines[41] = "。穿过河边直走有一片";
			dialogLines[42] = "神秘林，在树林深处藏";
			dialogLines[43] = "有一把莫邪剑。此剑乃";
			dialogLines[44] = "玄铁所铸，锋利无比，";
			dialogLines[45] = "加上千年来吸取日月之";
			dialogLines[46] = "精华，天地之灵气，能";
			dialogLines[47] = "让你不被邪气所侵。";
			dialogLines[48] = "宁采臣：那我这就去取";
			dialogLines[49] = "。";
			dialogLines[50] = "燕赤霞：一路上妖魔猖";
			dialogLines[51] = "獗，我看你是凶多吉少";
			dialogLines[52] = "好自为知吧！";
			dialogLines[53] = "";
			dialogLines[54] = "宁采臣：多谢了，那我";
			dialogLines[55] = "这就起程。";
			break;
		case 29:
			dialogLines = new String[7];
			dialogLines[0] = "蛇妖：谁在那里吵闹啊";
			dialogLines[1] = "？";
			dialogLines[2] = "宁采臣：在下来寻莫邪";
			dialogLines[3] = "剑，怎么我看不到你啊";
			dialogLines[4] = "蛇妖：又有美餐送上门";
			dialogLines[5] = "来啦，哈哈！";
			break;
		case 30:
			dialogLines = new String[7];
			dialogLines[0] = "宁采臣：原来莫邪剑就";
			dialogLines[1] = "藏在这妖怪身下，难怪";
			dialogLines[2] = "到处都找不到！";
			dialogLines[3] = "";
			dialogLines[4] = "得到莫邪剑！";
			dialogLines[5] = "";
			break;
		case 31:
			// 37 slots with entries 0 to 35 filled, so index 36 is null.
			dialogLines = new String[37];
			dialogLines[0] = "燕赤霞：拿到莫邪剑了";
			dialogLines[1] = "吗？";
			dialogLines[2] = "宁采臣：呵呵，拿到了";
			dialogLines[3] = "，这剑很有灵性。";
			dialogLines[4] = "燕赤霞：不错，真是英";
			dialogLines[5] = "雄出少年啊！莫邪剑加";
			dialogLines[6] = "上我自创的“乾坤剑法";
			dialogLines[7] = "”一定会相得益彰，威";
			dialogLines[8] = "力无比。";
			dialogLines[9] = "";
			dialogLines[10] = "宁采臣：你愿意传授于";
			dialogLines[11] = "我吗？";
			dialogLines[12] = "燕赤霞：你生性善良，";
			dialogLines[13] = "有情有义，我收你为徒";
			dialogLines[14] = "授你剑法，今后你定要";
			dialogLines[15] = "斩妖除魔，捍卫人间正";
			dialogLines[16] = "道。";
			dialogLines[17] = "";
			dialogLines[18] = "宁采臣：师傅在上，请";
			dialogLines[19] = "受徒儿一拜。";
			dialogLines[20] = "燕赤霞：不必多礼，这";
			dialogLines[21] = "是“乾坤剑法”秘诀。";
			dialogLines[22] = "宁采臣：好的，我一定";
			dialogLines[23] = "努力练好，发扬光大。";
			dialogLines[24] = "燕赤霞：了却一桩心事";
			dialogLines[25] = "我也该走了。";
			dialogLines[26] = "宁采臣：师傅你要去哪";
			dialogLines[27] = "里？";
			dialogLines[28] = "燕赤霞：我厌倦了大半";
			dialogLines[29] = "辈子居无定所的生活，";
			dialogLines[30] = "如今想找个安静没有纷";
			dialogLines[31] = "争的地方安度余生。";
			dialogLines[32] = "你好好练剑，记住为师";
			dialogLines[33] = "的话，一切随缘。";
			dialogLines[34] = "宁采臣：徒儿记住了。";
			dialogLines[35] = "";

			break;
		case 32:
			dialogLines = new String[9];
			dialogLines[0] = "姥姥：你又来送死啊？";
			dialogLines[1] = "好久没吃肉了。哈哈！";
			dialogLines[2] = "宁采臣：妖怪，你作恶";
			dialogLines[3] = "多端，今天我要替天行";
			dialogLines[4] = "道，快拿命来吧！";
			dialogLines[5] = "";
			dialogLines[6] = "聂小倩：采臣小心啊！";
			dialogLines[7] = "";
			break;
		case 33:
			dialogLines = new String[17];
			dialogLines[0] = "宁采臣：终于打败它了";
			dialogLines[1] = "小倩你自由了！";
			dialogLines[2] = "聂小倩：采臣，谢谢你";
			dialogLines[3] = "为我做那么多。树妖毁";
			dialogLines[4] = "了我的肉身，我很快就";
			dialogLines[5] = "会魂飞魄散，不过我很";
			dialogLines[6] = "高兴！真的很高兴……";
			dialogLines[7] = "";
			dialogLines[8] = "宁采臣：小倩，我答应";
			dialogLines[9] = "过带你去只有我们两人";
			dialogLines[10] = "的地方，快乐的生活，";
			dialogLines[11] = "你怎么可以一个人走呢";
			dialogLines[12] = "聂小倩：采臣，你保重";
			dialogLines[13] = "……";
			dialogLines[14] = "宁采臣：小倩，小倩…";
			dialogLines[15] = "小…倩…";
			break;
		case 34:
			dialogLines = new String[3];
			dialogLines[0] = "请发送短信确认,资费1";
			dialogLines[1] = "元/条*键确定,#键取消";

			break;
		}
	}

	/**
	 * 检测坐标是正确的移动点：该处没有物体，且地图块属于可行走的类型
	 */
	private boolean isPassable(int x1, int y1, int w, int h) {// 判定是否可以移动
		// The object check runs first and short-circuits, so an object standing on a walkable tile
		// still makes the position impassable.
		if (layer.objectAt(x1, y1) != null)
			return false;

		// Only tile ids 49, 56, 57, 99, 101, 102 and 103 are walkable, and every other id returns
		// false. The tile is fetched again for each comparison. To make another tile walkable, add
		// its id to this chain.
		if ((layer.layer.tileAt(x1, y1) != 49) && (layer.layer.tileAt(x1, y1) != 56) && (layer.layer.tileAt(x1, y1) != 57)
				&& (layer.layer.tileAt(x1, y1) != 99) && (layer.layer.tileAt(x1, y1) != 101) && (layer.layer.tileAt(x1, y1) != 103)
				&& (layer.layer.tileAt(x1, y1) != 102))
			return false;

		// Reached only when no object occupies (x1, y1) and the tile id there is one of the seven
		// listed.
		return true;
	}
}
