/*
 * Holds shared constants: a request-error message and a debug flag.
 */
package com.garralio.tools;

/**
 * @Description: 通用常量类
 */
public class Constants
{

	public final static String  REQUEST_ERROR   = "请求数据出现错误";

     public static boolean ISDEBUG = true;// 调试模式 
}
