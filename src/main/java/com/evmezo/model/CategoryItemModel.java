/*
 * One panel row of up to three CategoryModel entries in slots 1 to 3. Unused slots stay null, so
 * each getter's value must be checked; nothing here forces slots to fill in order.
 */
package com.evmezo.model;

import com.evmezo.model.shiyong.CategoryModel;

/**
 * 分类选择面板的一行（旧版 IndexActivity、TypeAdapter 用），至多三个分类，空位为null
 */
public class CategoryItemModel {
	private CategoryModel model1;
	private CategoryModel model2;
	private CategoryModel model3;

	public CategoryModel getModel1() {
		return model1;
	}

	public void setModel1(CategoryModel model1) {
		this.model1 = model1;
	}

	public CategoryModel getModel2() {
		return model2;
	}

	public void setModel2(CategoryModel model2) {
		this.model2 = model2;
	}

	public CategoryModel getModel3() {
		return model3;
	}

	public void setModel3(CategoryModel model3) {
		this.model3 = model3;
	}
}
