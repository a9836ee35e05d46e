/*
 * Feature and price filters for a search, serialized by Gson under the annotated keys, together
 * with a builder for a readable summary. The feature flags keep a Boolean that may be null but
 * expose only true or false: each getter treats null as false, and each feature setter stores true
 * or null, never false. The price setters store true or false as given. getFilterParts reads the
 * fields directly to list the chosen filters.
 */
package com.elvavex.app.logic.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchFeature {

	@SerializedName("priceLevelInExpensive")
	private Boolean priceLevelInExpensive;
	@SerializedName("priceLevelNormal")
	private Boolean priceLevelNormal;
	@SerializedName("priceLevelExpensive")
	private Boolean priceLevelExpensive;
	@SerializedName("priceLevelVeryExpensive")
	private Boolean priceLevelVeryExpensive;
	@SerializedName("wifiFilter")
	private Boolean wifi;
	@SerializedName("easyParkingFilter")
	private Boolean easyParking;
	@SerializedName("parkingFilter")
	private Boolean parking;
	@SerializedName("publicTransportationFilter")
	private Boolean publicTransportation;
	@SerializedName("deliveryFilter")
	private Boolean delivery;
	@SerializedName("POSFilter")
	private Boolean POS;
	@SerializedName("reservationFilter")
	private Boolean reservation;
	@SerializedName("childrenPlayGroundFilter")
	private Boolean childrenPlayGround;

	/**
	 * Null and false both read as false here, and every is-getter below follows the same pattern.
	 */
	public boolean isChildrenPlayGround() {
		return childrenPlayGround != null && childrenPlayGround;
	}

	public boolean isDelivery() {
		return delivery != null && delivery;
	}

	public boolean isEasyParking() {
		return easyParking != null && easyParking;
	}

	public boolean isParking() {
		return parking != null && parking;
	}

	public boolean isPos() {
		return POS != null && POS;
	}

	public boolean isPriceLevelExpensive() {
		return priceLevelExpensive != null && priceLevelExpensive;
	}

	public boolean isPriceLevelInExpensive() {
		return priceLevelInExpensive != null && priceLevelInExpensive;
	}

	public boolean isPriceLevelNormal() {
		return priceLevelNormal != null && priceLevelNormal;
	}

	public boolean isPriceLevelVeryExpensive() {
		return priceLevelVeryExpensive != null && priceLevelVeryExpensive;
	}

	public boolean isPublicTransportation() {
		return publicTransportation != null && publicTransportation;
	}

	public boolean isReservation() {
		return reservation != null && reservation;
	}

	public boolean isWifi() {
		return wifi != null && wifi;
	}

	/**
	 * Clearing stores null rather than false, so an unset flag is left out of Gson's output under
	 * its default of skipping null fields. The other feature setters below follow the same rule.
	 */
	public void setChildrenPlayGround(boolean childrenPlayGround) {
		if (childrenPlayGround) {
			this.childrenPlayGround = true;
		} else {
			this.childrenPlayGround = null;
		}
	}

	public void setDelivery(boolean delivery) {
		if (delivery) {
			this.delivery = true;
		} else {
			this.delivery = null;
		}
	}

	public void setEasyParking(boolean easyParking) {
		if (easyParking) {
			this.easyParking = true;
		} else {
			this.easyParking = null;
		}
	}

	public void setParking(boolean parking) {
		if (parking) {
			this.parking = true;
		} else {
			this.parking = null;
		}
	}

	public void setPos(boolean POS) {
		if (POS) {
			this.POS = true;
		} else {
			this.POS = null;
		}
	}

	/**
	 * Unlike the feature setters, the price setters keep false as false, so a cleared price level
	 * is still written out as false.
	 */
	public void setPriceLevelExpensive(boolean priceLevel) {
		this.priceLevelExpensive = priceLevel;
	}

	public void setPriceLevelInExpensive(boolean priceLevel) {
		this.priceLevelInExpensive = priceLevel;
	}

	public void setPriceLevelNormal(boolean priceLevel) {
		this.priceLevelNormal = priceLevel;
	}

	public void setPriceLevelVeryExpensive(boolean priceLevel) {
		this.priceLevelVeryExpensive = priceLevel;
	}

	public void setPublicTransportation(boolean publicTransportation) {
		if (publicTransportation) {
			this.publicTransportation = true;
		} else {
			this.publicTransportation = null;
		}
	}

	public void setReservation(boolean reservation) {
		if (reservation) {
			this.reservation = true;
		} else {
			this.reservation = null;
		}
	}

	public void setWifi(boolean wifi) {
		if (wifi) {
			this.wifi = true;
		} else {
			this.wifi = null;
		}
	}

	/**
	 * Joins labels for location, category and each active filter using a comma-and-space
	 * separator. The location parts are added in country, province, city order and only when they
	 * are non-null. Category must be non-null, because equals is called on it.
	 */
	public String getFilterParts(Context context, Countries country, Provinces province, CityModel city, String category) {
		ArrayList<String> names = new ArrayList<>();

		if (country != null)
			names.add("کشور "+country.CountryName);
		if (province != null)
			names.add("استان "+province.ProvinceNamePersian);
		if (city != null)
			names.add("شهر "+city.CityName);

		// Category is listed unless it is empty or equals the one fixed string it is compared
		// against.
		if(!category.equals("انتخاب فیلتر") && !category.equals(""))
			names.add(category);
		if (wifi != null && wifi)
			names.add("اینترنت");
		if (easyParking != null && easyParking)
			names.add("پارکینگ راحت");
		if (publicTransportation != null && publicTransportation)
			names.add("دسترسی به حمل و نقل عمومی");
		if (delivery != null && delivery)
			names.add("تحویل در منزل");
		if (parking != null && parking)
			names.add("پارکینگ");
		if (POS != null && POS)
			names.add("کارت خوان");
		if (reservation != null && reservation)
			names.add("رزرو");
		if (childrenPlayGround != null && childrenPlayGround)
			names.add("محوطه بازی کودک");
		// All four price levels collapse into a single label, added once if any of them is true.
		if ((priceLevelInExpensive != null && priceLevelInExpensive)
				|| (priceLevelNormal != null && priceLevelNormal)
				|| (priceLevelExpensive != null && priceLevelExpensive)
				|| (priceLevelVeryExpensive != null && priceLevelVeryExpensive))
			names.add("قیمت");

		StringBuilder result = new StringBuilder();
		// The separator follows every part except the last. With a country, wifi and a normal
		// price set, the three parts are joined by two separators; with nothing set, the result is
		// the empty string.
		for (int i = 0; i < names.size(); i++) {
			result.append(names.get(i));
			if (i != names.size() - 1) {
				result.append("، ");
			}
		}

		return result.toString();
	}
}
