package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.elvavex.app.AppTest;
import com.elvavex.app.util.CacheHelper;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    /** J1: a first start fetches the update answer, a guest token, provinces and categories, then opens the intro. */
    @Test
    public void firstStartCachesCategoriesAndOpensIntro() {
        start(SplashActivity.class, new Intent());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(8, new CacheHelper().loadCategoryResponse().getCategories().size());
        assertNotNull(new CacheHelper().loadProvinces());
    }
}
