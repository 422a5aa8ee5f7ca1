/*
 * Copies bean properties from one object to another through reflection, by pairing each
 * no-argument method on the source whose name contains "get" with the target method named "set"
 * plus the rest of the name. copyPropertiesExclude copies every pair except the names it is given,
 * while copyPropertiesInclude copies only the names it is given. Both use findMethodByName to find
 * the setter.
 */
package com.raldavik.utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * bean对象属性同步工具类
 */
public class BeanPropertiesUtil {

	/**
	 * Copies all matching properties, as the exclude variant does when it is given no exclusions.
	 */
	public static void copyProperties(Object src, Object tag) throws Exception {
		copyPropertiesExclude(src, tag, null);
	}

	/**
	 * 类属性复制,跳过excludsArray中列出的属性
	 */
	public static void copyPropertiesExclude(Object src, Object tag,
			String[] excludsArray) throws Exception {

		// A null or empty array leaves excludesList null, and then nothing is excluded.
		List<String> excludesList = null;
		if (excludsArray != null && excludsArray.length > 0) {
			excludesList = Arrays.asList(excludsArray); // 构造列表对象
		}

		// getDeclaredMethods returns only the methods declared on the class itself, so getters and
		// setters inherited from a superclass are never paired.
		Method[] srcMetheds = src.getClass().getDeclaredMethods(); // 获取源对象方法
		Method[] tagMetheds = tag.getClass().getDeclaredMethods(); // 获取目标对象方法

		for (int i = 0; i < srcMetheds.length; i++) {

			Method srcMethed = srcMetheds[i]; // 从源对象方法中取出一个方法

			String methodName = srcMethed.getName(); // 获取方法名称

			// The check matches "get" anywhere in the name, and any name containing "getId" is
			// skipped. For example, getUserName passes, while getIdCard does not.
			if (methodName.contains("get") && !methodName.contains("getId")
					&& srcMethed.getParameterTypes().length == 0) { // 如果方法中有getId则忽略不使用

				// The whole name after the first three characters is lowercased, so getUserName is
				// compared as "username".
				if (excludesList != null
						&& excludesList.contains(methodName.substring(3)
								.toLowerCase())) { // 排除部分属性
					continue;
				}

				// 从目标对象中查找对应的方法
				Method tagMetheod = findMethodByName(tagMetheds, "set"
						+ methodName.substring(3));
				// A getter whose matching setter is absent from the target is skipped without
				// error.
				if (tagMetheod == null) { // 若目标对象中找不到对应的方法.
					continue;
				}

				// The getter runs on src and its result is passed to the setter. Reflection
				// exceptions go up to the caller through throws Exception.
				Object obj = srcMethed.invoke(src);
				if (obj != null) {
					// A null value or an empty collection is not copied, so the target keeps its
					// current value for that property.
					if (obj instanceof Collection<?>) {
						if (((Collection<?>) obj).size() > 0) {
							tagMetheod.invoke(tag, obj);
						}
					} else
						tagMetheod.invoke(tag, obj);

				}

			}
		}
	}

	/**
	 * 类属性复制,只复制includesArray中列出的属性
	 */
	public static void copyPropertiesInclude(Object src, Object tag,
			String[] includesArray) throws Exception {

		// A null or empty include list copies nothing.
		if (includesArray == null || includesArray.length < 1) {
			return;
		}

		List<String> includesList = Arrays.asList(includesArray); // 构造列表对象

		Method[] srcMetheds = src.getClass().getDeclaredMethods(); // 获取源对象方法
		Method[] tagMetheds = tag.getClass().getDeclaredMethods(); // 获取目标对象方法

		for (int i = 0; i < srcMetheds.length; i++) {

			Method srcMethed = srcMetheds[i]; // 从源对象方法中取出一个方法
			String methodName = srcMethed.getName(); // 获取方法名称

			if (methodName.contains("get") && srcMethed.getParameterTypes().length == 0) {

				// Drops the first three characters and lowercases only the first letter that is
				// left, so getUserName becomes "userName", which must match the entry's case
				// exactly.
				String propName = methodName.substring(3);
				String firstletter = propName.substring(0, 1).toLowerCase();
				propName = firstletter + propName.substring(1);

				if (includesList != null && includesList.contains(propName)) { // 只处理指定的属性

					// 从目标对象中查找对应的方法
					Method tagMetheod = findMethodByName(tagMetheds, "set"
							+ methodName.substring(3));
					if (tagMetheod == null) {
						continue;
					}

					Object obj = srcMethed.invoke(src);
					if (obj != null) {
						if (obj instanceof Collection<?>) {
							if (((Collection<?>) obj).size() > 0) {
								tagMetheod.invoke(tag, obj);
							}
						} else
							tagMetheod.invoke(tag, obj);

					}

				}

			}
		}
	}

	/**
	 * Returns the first method with exactly this name, whatever its parameter types, or null when
	 * there is none.
	 */
	public static Method findMethodByName(Method[] metheds, String methodName) {
		for (int i = 0; i < metheds.length; i++) {
			if (metheds[i].getName().equals(methodName))
				return metheds[i];
		}
		return null;
	}

}
