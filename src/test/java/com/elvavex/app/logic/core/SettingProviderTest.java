package com.elvavex.app.logic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingProviderTest {

    @Test
    public void signOutForgetsUserTokenAndFirstRun() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = SettingProvider.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingProvider settings = SettingProvider.getInstance(context);
        assertTrue(settings.isFirstRun());
        assertTrue(settings.isItGuest());

        settings.saveUser("sara", "secret");
        settings.setUserStateAsGuest(false);
        settings.setIsFirstRun(false);
        SettingProvider.saveToken(context, "bearer", "abc");
        assertEquals("bearer abc", SettingProvider.getValidToken(context));
        assertFalse(settings.isItGuest());

        settings.signOut();
        assertNull(settings.getUserName());
        assertTrue(settings.isFirstRun());
        assertTrue(settings.isItGuest());
        assertEquals("null null", SettingProvider.getValidToken(context));
    }
}
