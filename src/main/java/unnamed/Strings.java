package unnamed;

/**
 * 游戏文字
 */
public final class Strings {
	// 关于
	public static final String aboutText = "关于*宝石消除类益智游戏,共45关.*交换相邻的宝石,使横排或竖排有3个以上相同的宝石即可消除得分.*每关在时间用完之前,每种宝石都消除足够的数量即可过关.*每五关会出现一件古董,把它移到宝石盘的最下面一行就能收藏.*版本 1.0.0";
	// 确定, 返回
	public static final String[] buttonLabels = { "确定", "返回" };
	// 音乐开关的询问, 开, 关
	public static final String[] soundStrings = { "是否开启音乐?", "开", "关" };
	// 是, 否
	public static final String[] promptStrings = { "是", "否" };
}
