package com.dravetro.parent.util;

import com.calsario.parent.R;

/**
 * 首页的功能模块，编号从1开始（应用管理中保存的就是这些编号）
 */
public class Setting {

	/** 模块名称 */
	public static String[] texts = { "家庭作业", "课件资源", "学校通知", "教育商城", "班级圈", "个人空间", "课程表", "成绩单", "体检单" };

	/** 常用模块的图标 */
	public static int[] use_images = { R.drawable.parents_01, R.drawable.parents_02, R.drawable.parents_03,
			R.drawable.parents_04, R.drawable.parents_05, R.drawable.parents_06, R.drawable.parents_07,
			R.drawable.parents_08, R.drawable.parents_09 };

	/** 隐藏模块的图标 */
	public static int[] hidden_images = { R.drawable.parents_01, R.drawable.parents_02, R.drawable.parents_03,
			R.drawable.parents_04, R.drawable.parents_05, R.drawable.parents_06, R.drawable.parents_07,
			R.drawable.parents_08, R.drawable.parents_09 };
}
