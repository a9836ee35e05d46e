/*
 * Checks that SettingProvider's sign-out undoes a signed-in state. The test first confirms that
 * the first-run and guest flags start true. It then stores a user and a token, clears both flags,
 * and asserts that after signOut each reads back as it did at the start.
 */
package com.elvavex.app.logic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvavex.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingProviderTest extends AppTest {

    @Test
    /** Signing out clears the stored user, token and first-run flag. */
    public void signOutForgetsUserTokenAndFirstRun() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        // With nothing stored, the token reads back as its two missing parts joined by the space
        // seen in "bearer abc", hence "null null".
        assertEquals("null null", SettingProvider.getValidToken(context));
    }
}
