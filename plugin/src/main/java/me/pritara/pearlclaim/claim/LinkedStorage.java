/*
 * Pairs a point with the claim it belongs to; toString gives only the point's text, which is what
 * Claim saves under LinkedStorage.
 */
package me.pritara.pearlclaim.claim;

public class LinkedStorage {

    private final Point location;
    private final Claim parentClaim;

    public LinkedStorage(Point location, Claim parentClaim) {
        this.location = location;
        this.parentClaim = parentClaim;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public Point getPoint() {
        return location;
    }

    public Claim getParentClaim() {
        return parentClaim;
    }
}
