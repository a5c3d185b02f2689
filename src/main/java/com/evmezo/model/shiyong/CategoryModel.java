/*
 * Pairs a nullable Integer id with a display name; the boxed type is what lets id hold null, which
 * an int could not.
 */
package com.evmezo.model.shiyong;

/**
 * 试用分类或排序方式（id为null表示全部分类）
 */
public class CategoryModel {
	private Integer id;
	private String name;

	public CategoryModel() {
	}

	public CategoryModel(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
