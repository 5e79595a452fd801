/*
 * Immutable record of one identity check tied to an order; type chooses real-name or face
 * verification, and only faceTips can change after construction.
 */
package com.game.usdk.model;

public final class GameUPayIdentityVerification{
    /**
     * The one mutable field; null until setFaceTips is called.
     */
    private String faceTips;
    public final Type type;
    public final String orderId;
    public final String idNumber;
    public  final String idName;

    public GameUPayIdentityVerification(Type type, String orderId, String idNumber, String idName) {
        this.type = type;
        this.orderId = orderId;
        this.idNumber = idNumber;
        this.idName = idName;
    }

    public enum Type{
        REAL_NAME_VERIFICATION, FACE_RECOGNITION
    }

    public String getFaceTips() {
        return faceTips;
    }

    public void setFaceTips(String faceTips) {
        this.faceTips = faceTips;
    }
}
