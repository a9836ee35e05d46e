/*
 * Wraps the list of features attached to an entity, each Feature carrying its ids, title, value
 * strings and icon URL; both classes are Serializable so they can travel with the entity.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.util.List;

public class FeatureResponse implements Serializable {

	public List<Feature> features;

	public FeatureResponse(List<Feature> features) {
		this.features = features;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	/**
	 * Appends to the current list rather than replacing it, so it throws NullPointerException when
	 * the list was built or left null.
	 */
	public void setFeatures(List<Feature> features) {
		this.features.addAll(features);
	}

	public static class Feature implements Serializable {
		public int featureId;
		public int featureValueId;
		public String title;
		public List<String> values;
		public String iconUrl;

		public Feature(int featureId, int featureValueId, String title,
		               List<String> values, String iconUrl) {
			super();
			this.featureId = featureId;
			this.featureValueId = featureValueId;
			this.title = title;
			this.values = values;
			this.iconUrl = iconUrl;
		}

		public int getFeatureId() {
			return featureId;
		}

		public int getFeatureValueId() {
			return featureValueId;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getTitle() {
			return title;
		}

		public List<String> getValues() {
			return values;
		}

	}
}
