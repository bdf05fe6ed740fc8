/*
 * Holds one immutable reflection Type, a Class or a ParameterizedType, that buildStrongTypeObject
 * uses as the root target.
 */
package com.fendatro.sdk.net.utilss.reflection;

import java.lang.reflect.Type;

/**
 * The type to build: a class, or a generic type such as a List of a class.
 */
public class TypeDiscoverInfo {
	private final Type type;

	public TypeDiscoverInfo(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
