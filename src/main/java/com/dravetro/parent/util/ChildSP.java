/*
 * Keeps the currently selected child's details as strings in the private SharedPreferences file
 * "child", one key per field. Each setter opens the file, writes its single key and calls commit,
 * which writes to disk before returning. Each getter reads its key with "" as the default, so a
 * field never saved reads as empty text rather than null. The methods hold no state of their own,
 * so any screen sees what another screen saved.
 */
package com.dravetro.parent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 当前选中的孩子的信息
 */
public class ChildSP{

	/**
	 * Every method opens this same file name, so all keys below share one preference store;
	 * renaming it would make previously saved values unreadable.
	 */
	private static final String FILE_NAME = "child";

	/**
	 * 学生ID
	 */
	public static void setId(Context context,String id) {
		// commit blocks the calling thread until the write finishes, so calling several setters in
		// a row writes the file once per field.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("id", id);
		editor.commit();
	}
	public static String getId(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// An id never saved comes back as "", so a caller cannot tell an unset id from one saved
		// as empty.
		String id = sp.getString("id", "");
		return id;
	}

	/**
	 * 学生姓名
	 */
	public static void setName(Context context,String name) {
		// Passing null to putString removes the key, so getName then returns "" again.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("name", name);
		editor.commit();
	}
	public static String getName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String name = sp.getString("name", "");
		return name;
	}

	/**
	 * 班级名称
	 */
	public static void setClassName(Context context,String className) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("className", className);
		editor.commit();
	}
	/**
	 * Fragment4 appends this to getGradeName, so until setClassName runs its class line shows only
	 * the grade name.
	 */
	public static String getClassName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String className = sp.getString("className", "");
		return className;
	}

	/**
	 * 班级ID
	 */
	public static void setClassId(Context context,String classId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("classId", classId);
		editor.commit();
	}
	public static String getClassId(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String classId = sp.getString("classId", "");
		return classId;
	}

	/**
	 * 年级ID
	 */
	public static void setGradeId(Context context,String gradeId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("gradeId", gradeId);
		editor.commit();
	}
	public static String getGradeId(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String gradeId = sp.getString("gradeId", "");
		return gradeId;
	}

	/**
	 * 学校ID
	 */
	public static void setSchId(Context context,String schId) {
		// IDs are stored as strings, so callers convert numeric IDs before saving them.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("schId", schId);
		editor.commit();
	}
	public static String getSchId(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String schId = sp.getString("schId", "");
		return schId;
	}

	/**
	 * 年级名称
	 */
	public static void setGradeName(Context context,String gradeName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("gradeName", gradeName);
		editor.commit();
	}
	public static String getGradeName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String gradeName = sp.getString("gradeName", "");
		return gradeName;
	}

	/**
	 * 学校名称
	 */
	public static void setOrgName(Context context,String orgName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("orgName", orgName);
		editor.commit();
	}

	/**
	 * 学生头像
	 */
	public static void setImage(Context context,String image) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("image", image);
		editor.commit();
	}

}
