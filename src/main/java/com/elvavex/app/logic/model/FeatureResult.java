/*
 * Describes one selectable feature as Gson reads it: its id, its title, whether several values may
 * be chosen, and the allowed Values, each with its own id and title.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FeatureResult implements Serializable {

	/**
	 * Boxed Boolean read from the allowMultiSelectValues key, so it stays null when that key is
	 * absent, and unboxing the getter result would then throw.
	 */
	@SerializedName("allowMultiSelectValues")
	public Boolean allowMultiSelect;

	@SerializedName("featureId")
	public int featureId;

	@SerializedName("title")
	public String title;

	@SerializedName("values")
	public List<Values> values;

	public FeatureResult(int featureId, String title, boolean allowMultiSelect,
			List<Values> values) {
		super();
		this.featureId = featureId;
		this.title = title;
		this.allowMultiSelect = allowMultiSelect;
		this.values = values;
	}

	public Boolean getAllowMultiSelect() {
		return allowMultiSelect;
	}

	public int getFeatureId() {
		return featureId;
	}

	public String getTitle() {
		return title;
	}

	public List<Values> getValues() {
		return values;
	}

	public class Values implements Serializable {

		@SerializedName("featureValueId")
		public int featureValueId;

		@SerializedName("title")
		public String title;

		public int getFeatureValueId() {
			return featureValueId;
		}

		public String getTitle() {
			return title;
		}

	}
}
