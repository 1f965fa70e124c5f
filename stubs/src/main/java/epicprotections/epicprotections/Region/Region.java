// Stand-in for EpicProtections' epicprotections.epicprotections.Region.Region: a square protection
// around a centre block, reaching radius blocks on x and z, with an owner (player name) and an id.
package epicprotections.epicprotections.Region;

public class Region {

    private final String uuid;
    private final String owner;
    private final int radius;
    private final CenterPoint centerPoint;
    private final Selection selection;

    public Region(String uuid, String owner, int radius, CenterPoint centerPoint) {
        this.uuid = uuid;
        this.owner = owner;
        this.radius = radius;
        this.centerPoint = centerPoint;
        this.selection = new Selection(centerPoint);
    }

    /** The region's id. */
    public String getUUID() {
        return uuid;
    }

    /** The owner's player name. */
    public String getOwner() {
        return owner;
    }

    public int getRadius() {
        return radius;
    }

    public CenterPoint getCenterPoint() {
        return centerPoint;
    }

    public Selection getSelection() {
        return selection;
    }
}
