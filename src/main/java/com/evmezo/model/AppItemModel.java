/*
 * One grid row of up to four AppModel entries in slots 1 to 4. Unused slots stay null, so readers
 * must check each getter before use, and nothing here enforces the order in which slots are
 * filled.
 */
package com.evmezo.model;

import com.evmezo.model.gengduo.AppModel;

/**
 * 推荐应用表格的一行（旧版 MoreActivity 用），至多四个应用，空位为null
 */
public class AppItemModel {
	private AppModel model1;
	private AppModel model2;
	private AppModel model3;
	private AppModel model4;

	public AppModel getModel1() {
		return model1;
	}

	public void setModel1(AppModel model1) {
		this.model1 = model1;
	}

	public AppModel getModel2() {
		return model2;
	}

	public void setModel2(AppModel model2) {
		this.model2 = model2;
	}

	public AppModel getModel3() {
		return model3;
	}

	public void setModel3(AppModel model3) {
		this.model3 = model3;
	}

	public AppModel getModel4() {
		return model4;
	}

	public void setModel4(AppModel model4) {
		this.model4 = model4;
	}
}
