/*
 * Checks the crash path from start to end. Once the intro screen starts, the default
 * uncaught-exception handler it installs must start the crash screen and then exit with status 0.
 * The crash screen's popup then either reopens the splash or just finishes. A temporary security
 * manager turns System.exit into a SecurityException, so the test sees the exit instead of the JVM
 * stopping. The finally block puts back both the manager and the earlier handler.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

public class CrashScreenJobsTest extends AppTest {

    /** An uncaught exception opens the crash screen; "open app" goes back to the splash, "close" just closes. */
    @Test
    public void uncaughtExceptionOpensCrashScreen() {
        // Saves the current handler and manager so finally can restore them; otherwise later tests
        // in the same JVM would inherit the crash handler or the exit trap.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager security = System.getSecurityManager();
        // Clearing the handler first means the non-null check after start proves the intro screen
        // installed one itself.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The handler ends the process with System.exit; the test's JVM refuses it, and the refusal leaves the handler.
        System.setSecurityManager(new SecurityManager() {
            // Leaving checkPermission empty lets every other permission check pass, so only exit
            // is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            start(IntroActivity.class, new Intent());
            assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
            try {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
                // Reaching here means uncaughtException returned normally without calling
                // System.exit.
                fail("the handler returned without ending the process");
            } catch (SecurityException exit) {
                // The exception message carries the status, so this pins the exit code to 0.
                assertEquals("exit 0", exit.getMessage());
            }
        } finally {
            System.setSecurityManager(security);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The crash screen was started before the exit attempt, so it is the next queued start.
        Intent crash = nextStarted();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());

        // Starting from the very intent the handler sent reproduces what the system would launch.
        ExceptionActivity screen = start(ExceptionActivity.class, crash);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.error_happend), ((TextView) popup.findViewById(R.id.popup_description)).getText().toString());
        popup.findViewById(R.id.popup_rightButton).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second instance from the same intent tests the left button apart from the first
        // screen.
        ExceptionActivity second = start(ExceptionActivity.class, crash);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_leftButton).performClick();
        assertTrue(second.isFinishing());
        // Null means the left button finished the screen without starting anything.
        assertNull(nextStarted());
    }
}
