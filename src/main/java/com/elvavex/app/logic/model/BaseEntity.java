/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.elvavex.app.logic.model;

public abstract class BaseEntity {

}
