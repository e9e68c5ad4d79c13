/*
 * Finds a method by name and parameter types anywhere in an object's superclass chain, including
 * private and protected ones, and makes it invokable.
 */
package com.drareno.utilities;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class AppsReflectionUtil {

	/**
	 * Looks the method up in the object's class and then in each superclass, so a method
	 * declared in a parent class (such as AppsFragment.setRootFragment) is found too. Returns null
	 * when no class declares it.
	 */
	public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
		for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				// Parameter types must match the declaration exactly; subtypes are not accepted.
				// Interfaces are not searched, because only getSuperclass is followed.
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				// This lets private and protected methods be invoked through the returned Method.
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// not declared here, try the superclass
			}
		}
		return null;
	}
}
