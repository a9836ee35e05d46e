/*
 * Stores and loads app objects such as the province list, the category response and site details
 * under string tags, in an "Objects" folder inside the app cache directory. The constructor
 * creates a DiskCache and installs a CacheManager into the static CacheManager.instance only if
 * none exists yet, so every CacheHelper shares the first manager. If creating the DiskCache throws
 * IOException, cacheManager stays null. After that, every put does nothing and every load returns
 * null. Loads pass a Gson TypeToken type so that generic types like List<Provinces> can be read
 * back.
 */
package com.elvavex.app.util;

import com.dralafen.CacheManager;
import com.dralafen.DiskCache;
import com.google.gson.reflect.TypeToken;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.Provinces;
import com.elvavex.app.logic.model.SiteModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CacheHelper {

    public static final String CACHE_DIRECTORY_NAME = "Objects";
    public static final int CACHE_SIZE = 8;
    private final File cacheDirectory;
    private CacheManager cacheManager;

    /**
     * These are fixed keys for the shared lists; detail entries are stored under tags the caller
     * supplies instead.
     */
    public static final String CACHE_TAG_PROVINCE = "province";
    public static final String CACHE_TAG_CATEGORY = "category";
    public static final String CACHE_TAG_FAVORITE = "favorite";

    public CacheHelper() {
        String cachePath = ElvavexApplication.getAppContext().getCacheDir().getPath() +
                File.separator + CACHE_DIRECTORY_NAME + File.separator;
        cacheDirectory = new File(cachePath);
        try {
            DiskCache cache = new DiskCache(cacheDirectory, ElvavexApplication.getAppVersionCode());
            // shared cache manager instance
            if (CacheManager.instance == null)
                CacheManager.instance = new CacheManager(cache);
            // Once a manager exists, a later CacheHelper reuses it, and the DiskCache built just
            // above is not kept.
            cacheManager = CacheManager.instance;

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public int clearAllCaches() {
        return FileUtils.deleteFolder(cacheDirectory) - 1;
    }

    public boolean hasAnyCache() {
        String[] cacheFiles = cacheDirectory.list();
        // list() returns null when the folder does not exist or cannot be read, so a missing
        // folder counts as having no cache.
        return cacheFiles != null && cacheFiles.length > 0;
    }

    public void cacheProvinceResponse(List<Provinces> provinceResponse) {
        if (cacheManager == null) return;
        cacheManager.put(CACHE_TAG_PROVINCE, provinceResponse);
    }

    public void cacheCategoryResponse(CategoryResponse categoryResponse) {
        if (cacheManager == null) return;
        cacheManager.put(CACHE_TAG_CATEGORY, categoryResponse);

    }

    public CategoryResponse loadCategoryResponse() {
        TypeToken<CategoryResponse> typeToken = new TypeToken<CategoryResponse>() {
        };
        if (cacheManager == null) return null;
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which is handed
        // to the manager along with the key.
        return (CategoryResponse) cacheManager.get(CACHE_TAG_CATEGORY, typeToken.getType());

    }

    public List<Provinces> loadProvinces() {
        TypeToken<List<Provinces>> typeToken = new TypeToken<List<Provinces>>() {
        };
        if (cacheManager == null) return null;
        return (List<Provinces>) cacheManager.get(CACHE_TAG_PROVINCE, typeToken.getType());
    }

    public void cacheDetailEntity(String tag, DetailEntity detailEntity) {
        // The cast runs before the null check, so a DetailEntity that is not a SiteModel throws
        // ClassCastException even when no cache manager exists.
        SiteModel model = (SiteModel) detailEntity;
        if (cacheManager == null) return;
        cacheManager.put(tag, model);
    }

    public void deleteDetailEntity(String tag) {
        if (cacheManager == null) return;
        cacheManager.putNull(tag);

    }

    public SiteModel loadDetailEntity(String cacheTag) {
        TypeToken<SiteModel> typeToken = new TypeToken<SiteModel>() {
        };
        if (cacheManager == null) return null;
        return (SiteModel) cacheManager.get(cacheTag, typeToken.getType());

    }
}
