/*
 * Report payload with an id, a report type, an element type and free conversation text. Gson
 * writes reportType under the key Type and elementType under the key ElementType.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportRequest implements Serializable {

	public enum ReportType {

		SPAM("Spam"),
		NOQUALITY("NoQuality"),
		UNRELATED("UnRelated"),
		ILLEGAL("Illegal"),
		COMMENT("Comment"),
		CLOSED("Closed"),
		DUPLICATE("Duplicate"),
		INAPPROPRIATE("Inappropriate"),
		OTHER("Other");


		private String string;

		private ReportType(String string) {
			this.string = string;
		}

		/**
		 * Returns the label given at construction instead of the constant name; for example,
		 * UNRELATED gives "UnRelated".
		 */
		@Override
		public final String toString() {
			return this.string;
		}
	}

	public enum ElementType {
		SitePHOTO("SitePhoto"),
		EventPHOTO("EventPhoto"),
		SiteCOMMENT("SiteComment"),
		EventCOMMENT("EventComment"),
		/**
		 * The three whole-entity kinds use lower-case labels, unlike the mixed-case photo and
		 * comment kinds.
		 */
		SITE("site"),
		EVENT("event"),
		DEAL("deal");

		private String string;

		private ElementType(String string) {
			this.string = string;
		}

		@Override
		public final String toString() {
			return this.string;
		}
	}

	public int id;

	@SerializedName("Type")
	public ReportType reportType;

	@SerializedName("ElementType")
	public ElementType elementType;

	public String ConversationText;

}
