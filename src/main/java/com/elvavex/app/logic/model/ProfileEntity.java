package com.elvavex.app.logic.model;

/**
 * The signed-in account as AccountProvider stores it in its preferences. No field is read yet.
 */
public class ProfileEntity {
}
