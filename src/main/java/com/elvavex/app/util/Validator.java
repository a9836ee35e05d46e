package com.elvavex.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h1>user name validator</h1>
 */
public class Validator
{
    private Matcher matcher;
    private Pattern usernamePat;

    /**
     * Whole string of 4 to 45 characters, using only ASCII letters, digits, underscore and dot.
     * "ab.c" passes, "abc" and "ab-cd" fail.
     */
    private static final String USERNAME_PATTERN = "^[a-zA-Z0-9_.]{4,45}$";

    public Validator()
    {
        usernamePat = Pattern.compile(USERNAME_PATTERN);
    }

    /**
     * Validate username with regular expression
     *
     * @param input input for validation
     * @return true valid input, false invalid input
     */
    public boolean isUsernameValidate(final String input)
    {
        // matches() tests the entire input, not a substring.
        matcher = usernamePat.matcher(input);
        return matcher.matches();
    }
}
