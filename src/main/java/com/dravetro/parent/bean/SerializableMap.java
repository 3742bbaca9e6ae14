/*
 * Three string-keyed maps, each starting as an empty HashMap, travel together through Java
 * serialization; map and map1 can be replaced through setters, while map0 can only be filled in
 * place through getMap0. Every stored value must be serializable as well.
 */
package com.dravetro.parent.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用Intent传递Map：map1 一级分类，map0 二级分类，map 选中的条件或资源
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> map0 = new HashMap<String, Object>();
	private Map<String, Object> map1 = new HashMap<String, Object>();

	public Map<String, Object> getMap() {
		return map;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	public Map<String, Object> getMap0() {
		return map0;
	}
	public Map<String, Object> getMap1() {
		return map1;
	}
	public void setMap1(Map<String, Object> map1) {
		this.map1 = map1;
	}
}
