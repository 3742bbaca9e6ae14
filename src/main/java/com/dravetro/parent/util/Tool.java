/*
 * Static helpers for Android screens: starting activities, showing toasts, reading text from
 * views, showing and hiding the soft keyboard, lenient number and date conversion, and a password
 * pattern check. Text checks go through isEmpty, which treats null, whitespace-only and the
 * literal "null" as empty. The string parsers check isNumeric before parsing and return -1 when
 * they fail. The Object converters accept only Double values, as Gson produces for JSON numbers in
 * a Map, and fall back to -1 or "".
 */
package com.dravetro.parent.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {
	
	/**
	 * 跳转到指定Activity
	 * 
	 * @param context 上下文
	 * @param clazz 目标Activity
	 */
	public static void Jump(Context context,Class<?> clazz){
		
		// The intent carries no new-task flag, so context should be an Activity; starting an
		// activity from a plain application context this way is refused by the platform.
		Intent jump= new Intent(context,clazz);
		context.startActivity(jump);
	}

    /**
     * 显示短时间的提示信息
     * 
     * @param context 上下文
     * @param text  提示信息
     */
    public static void Toast(Context context, String text) {
    	// Because isEmpty is used, null, blank or "null" text shows no toast at all rather than an
    	// empty one.
    	if (!isEmpty(text)) {
    		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * 显示长时间的提示信息
     * 
     * @param context 上下文
     * @param text  提示信息
     */
    public static void longToast(Context context, String text) {
        if (!isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 获取textView中的文字
     * @param tv
     * @return
     */
    public static String getTvString(TextView tv){
    	// tv must be non-null; surrounding whitespace is dropped, so "  abc " gives "abc".
    	return tv.getText().toString().trim();
    }
    
    /*
     * 获取RadioGroup中的RadioButton选中的值
     * 性别
     */
	public static String getRadioGroupValue(Activity activity,RadioGroup rg_sex) {
		// 找到我们选中的RadioButton
		int radioButtcheckedid = rg_sex.getCheckedRadioButtonId();
		// 没有选中时返回空字符串
		if (radioButtcheckedid == -1) {
			return "";
		}
		// The button is looked up through the activity, so the group must be inside that
		// activity's content view; the result is the button's trimmed label.
		RadioButton rb= (RadioButton) activity.findViewById(radioButtcheckedid);
		
		return getTvString(rb);
	}


    /**
     * 判断是否是数值类型
     * 
     * @param str 要判断的字符串
     * @return true: 是数值类型  false: 不是数值类型
     */
    public static boolean isNumeric(String str) {

        if (isEmpty(str)) {
            return false;
        } else {
            // Optional sign, at least one digit, then an optional dot and more digits: "-3.",
            // "+12.50" and "7" match, but ".5", "1e5" and " 7" do not.
            Pattern pattern = Pattern
                    .compile("[-+]?([0-9]+\\.?[0-9]*)");
            return pattern.matcher(str).matches();
        }
    }

    /**
     * 毫秒转换成日期(yyyy-MM-dd)
     * 
     * @param value 日期毫秒数
     * @return 日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateFormat(Object value) {

        String str = "";
        try {
            // value + "" turns a Gson Double such as 1.5E12 into "1.5E12", which Double.valueOf
            // accepts; a null value becomes "null", throws NumberFormatException and leaves "".
            // Fractions of a millisecond are cut off by longValue, and the date is formatted in
            // the device's default time zone.
            Double d = Double.valueOf(value + "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            str = sdf.format(new Date(d.longValue()));
        } catch (NumberFormatException e) {
        }

        return str;
    }

    /**
     * 判断字符串是否为空
     * 
     * @param str 要判断的字符串
     * @return true: 为空  false: 不为空
     */
    public static boolean isEmpty(String str) {
        if (str != null) {
            str = str.trim();
        }
        // The trim happens first, so "  null " counts as empty, and so does "   ".
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**     
     * 把字符串转换成数值类型的int类型,并处理错误       
     * @param str 要转换的字符串
     * @return  转换后的数值,出错时返回-1
     */
    public static int parseInt(String str) {

        int returnValue = -1;

        // Passing isNumeric does not ensure an int: "1.5" or "99999999999" match the pattern, but
        // Integer.parseInt throws, so the result is -1, the same as for a real "-1".
        if (isNumeric(str)) {
            try {
                returnValue = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }

        return returnValue;
    }

    /**     
     * 把字符串转换成数值类型的long类型,并处理错误       
     * @param str 要转换的字符串
     * @return  转换后的数值,出错时返回-1
     */
    public static long parseLong(String str) {

        long returnValue = -1;

        // As in parseInt, "2.0" passes the pattern but Long.parseLong rejects it, giving -1.
        if (isNumeric(str)) {
            try {
                returnValue = Long.parseLong(str);
            } catch (NumberFormatException e) {
            }
        }
        return returnValue;
    }

    /**     
     * 把字符串转换成数值类型的float类型,并处理错误       
     * @param str 要转换的字符串
     * @return  转换后的数值,出错时返回-1
     */
    public static float parseFloat(String str) {

        float returnValue = -1;

        if (isNumeric(str)) {
            // Blank or non-matching text returns -1; "2." matches the pattern and parses as 2.0.
            returnValue = Float.parseFloat(str);
        }
        return returnValue;
    }

    /**
     * 把HTML格式的字符串转换成Spanned，并消除了null字符串对程序的影响
     * @param str 要转换的HTML字符串
     * @return 为空时返回null
     */
    public static Spanned fromHtml(String str){
        Spanned spanned = null;

        if (!isEmpty(str)) {
            // Blank input, including "null", yields null rather than an empty Spanned, so callers
            // must handle null.
            spanned = Html.fromHtml(str);
        }

        return spanned;
    }
    
    /**
     * 从map中取出相应的字符串
     * @param map 存放相应数值的map
     * @param key  map的key
     * @return  相应的字符串
     */
    public static String getMapValue(Map<String, Object> map,String key){
    	// The stored value must be a String or absent; absent, blank or "null" values are returned
    	// as "".
    	String returnValue=(String)map.get(key);
    	if(isEmpty(returnValue)){
    		returnValue="";
    	}
    	return returnValue;
    }



    /**
     * 处理成Long
     * @param obj 要转换成Long的Object类型的值
     * @return  成功返回相应值，失败返回空字符串
     */
    public static String getLongValue(Object obj) {

    	 String returnvalue = "";
    	 try {
    		 // Only a Double converts: 12.0 and 12.9 both give "12"; null, an Integer or a String
    		 // makes the cast throw, which is caught and leaves "".
    		 returnvalue=String.valueOf(((Double)obj).longValue());
    	 } catch (Exception e) {
    	 }
    	 return returnvalue;
    }

    /**
     * 处理成Long。
     * @param obj 要转换成Long的Object类型的值
     * @return  成功返回相应值，失败返回-1
     */
    public static long getLongValue2(Object obj) {

    	long returnvalue = -1;
        try {
            // Same cast as getLongValue, but failure returns -1, so a stored -1.0 cannot be told
            // apart from a failure.
            returnvalue = ((Double) obj).longValue();
        } catch (Exception e) {
        }
        return returnvalue;
    }

    /**
     * 处理成int
     * @param obj 要转换成int的Object类型的值
     * @return  成功返回相应值，失败返回-1
     */
    public static int getIntValue(Object obj) {

        int returnvalue = -1;
        try {
            // intValue drops the fraction, so 3.9 gives 3 and -3.9 gives -3; out-of-range doubles
            // saturate at the int limits.
            returnvalue = ((Double) obj).intValue();
        } catch (Exception e) {
        }
        return returnvalue;
    }
    
	/**
	 * 隐藏智能键盘
	 * @param context 上下文对象
	 * @param et_input 输入框对象
	 */
	public static void hideSoftInput(Context context,EditText et_input) {
		InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);  
		// The window token ties the request to the field's window; flags 0 hides the keyboard
		// however it was shown.
		inputmanger.hideSoftInputFromWindow(et_input.getWindowToken(), 0);  
	}
	
	/**
	 * 显示智能键盘
	 * @param context 上下文对象
	 * @param et_input 输入框对象
	 */
	public static void showSoftInput(Context context, EditText et_input) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED); 
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 功能：限制用户输入密码为英文大小写、数字或符号，长度6到14位
	 * @param context
	 * @param userPwd
	 * @return
	 */
	public static boolean isUserPwd(Context context, String userPwd) {
		Pattern p;
		Matcher m;
		// userPwd must be non-null; each of 6 to 14 characters must be an ASCII letter, digit,
		// underscore or one of the listed symbols, so "abc123" passes and "abc12" fails.
		p = Pattern.compile("^(([-`=///[/];'\",./~!@#$%^&*()_+|{}:<>?]|[a-zA-Z0-9_])){6,14}$");
		m = p.matcher(userPwd);
		return m.matches();
	}
}
