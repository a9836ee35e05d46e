/*
 * Gives each entity kind a fixed integer id, with ALL as 0.
 */
package com.elvavex.app.logic.model;

public enum EntityType {
    ALL(0),
    SITE(1),
    EVENT(2),
    DEAL(3);

    private final int id;

    private EntityType(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    /**
     * Scans the values in order and returns null for an id with no matching constant, such as 4.
     */
    public static EntityType getById(int id){

        for(EntityType entityType: EntityType.values()) {
            if (entityType.getId() == id) {
                return entityType;
            }
        }
        return null;
    }
}
