/*
 * Search criteria sent as JSON by Gson, covering location, categories, paging, map bounds, sort,
 * user position, keyword and a nested SearchFeature. Every field is a nullable object, so unset
 * criteria stay null. Enum-valued criteria are stored as their numeric ids, and the typed getters
 * convert them back. The category and sub-category lists can be replaced wholesale or set to a
 * single id, and categories can also be toggled one id at a time.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchRequest {

    @SerializedName("countryId")
    private Integer countryId;
    @SerializedName("provinceName")
    private String provinceName;

    @SerializedName("cityId")
    private Integer cityId;
    @SerializedName("categoryIds")
    private ArrayList<Integer> categoryIds;
    @SerializedName("subCategoryIds")
    private ArrayList<Integer> subCategoryIds;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("near")
    private String near;
    @SerializedName("needItemType")
    private Integer needItemType;
    @SerializedName("mapBounds")
    private LatLngBoundsEntity mapBounds;
    @SerializedName("sortType")
    private Integer sortType;
    @SerializedName("userLocation")
    private LatLngPoint userLocation;
    @SerializedName("keyWord")
    private String keyWord;
    @SerializedName("featureFilter")
    private SearchFeature featureFilter;

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Returns int, so cityId must have been set before this is called.
     */
    public int getCityId() {
        return cityId;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public SearchFeature getFeatureFilter() {
        return featureFilter;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public Integer getLimit() {
        return limit;
    }

    public LatLngBoundsEntity getMapBounds() {
        return mapBounds;
    }

    public String getNear() {
        return near;
    }

    /**
     * Maps the stored id back through RequestEntityType.getById, so an id outside 0 to 3 yields
     * null. needItemType must be set first, because it is unboxed to int.
     */
    public RequestEntityType getNeedItemType() {
        return RequestEntityType.getById(needItemType);
    }

    public Integer getOffset() {
        return offset;
    }

    public String getProvinceName() {
        return provinceName;
    }

    /**
     * Keeps only the id and converts it back through MapSortType.getById on each call.
     */
    public MapSortType getSortType() {
        return MapSortType.getById(sortType);
    }

    public ArrayList<Integer> getSubCategoryIds() {
        return subCategoryIds;
    }

    public LatLngPoint getUserLocation() {
        return userLocation;
    }

    /**
     * Replaces any existing list with a new one holding only this id; for example,
     * setCategoryId(5) gives [5].
     */
    public void setCategoryId(int categoryId) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(categoryId);
        setCategoryIds(arrayList);
    }

    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setFeatureFilter(SearchFeature featureFilter) {
        this.featureFilter = featureFilter;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setMapBounds(LatLngBoundsEntity mapBounds) {
        this.mapBounds = mapBounds;
    }

    public void setNear(String near) {
        this.near = near;
    }

    /**
     * Stores the enum's id (for example, EVENT as 2) and returns this for chaining. The argument
     * must be non-null, because getId is called on it.
     */
    public SearchRequest setNeedItemType(RequestEntityType needItemType) {
        this.needItemType = needItemType.getId();
        return this;
    }

    /**
     * @param needItemType
     *            one of RequestEntityType ids
     */
    public void setNeedItemType(Integer needItemType) {
        this.needItemType = needItemType;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Stores the enum's id but, unlike the typed need-item setter, does not return this. The
     * argument must be non-null.
     */
    public void setSortType(MapSortType sortType) {
        this.sortType = sortType.getId();
    }

    /**
     * @param sortType
     *            one of MapSortType ids
     */
    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

    /**
     * Does the same replacement as setCategoryId, but for sub-categories.
     */
    public void setSubCategoryId(int subCategoryId) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(subCategoryId);
        setSubCategoryIds(arrayList);
    }

    public void setSubCategoryIds(ArrayList<Integer> subCategoryIds) {
        this.subCategoryIds = subCategoryIds;
    }

    public void setUserLocation(LatLngPoint userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Creates the list on first use, then adds the id if it is absent or removes it if it is
     * present. Because category is an Integer, remove matches by value rather than by index: with
     * [3, 7], toggling 7 gives [3], and toggling 5 after that gives [3, 5].
     */
    public void toggleCategory(Integer category) {
        if (categoryIds == null)
            categoryIds = new ArrayList<>();
        if (categoryIds.contains(category)) {
            categoryIds.remove(category);
        } else {
            categoryIds.add(category);
        }
    }

}
