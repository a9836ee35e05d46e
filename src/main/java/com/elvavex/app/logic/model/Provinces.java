/*
 * One province with its Persian and non-Persian names, which Gson reads from provinceNamePersian
 * and provinceName.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class Provinces {

	@SerializedName("provinceNamePersian")
	public String ProvinceNamePersian;

	@SerializedName("provinceName")
	public String ProvinceName;
}
