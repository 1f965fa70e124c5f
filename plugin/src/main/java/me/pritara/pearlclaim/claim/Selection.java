/*
 * Models an axis-aligned claim box in one world as a center point plus lowest and highest block
 * corners, with eight extra corner points p1 to p8 kept alongside. Both constructors and upgrade
 * derive the corners from the center and per-axis radii, and updateIfNotSafe then stretches the
 * box to the world's full height when the Y radius is too large for it. Containment checks
 * (isInRegion, hasPoint, getPlayers) read only the two block corners, while selectionsOverlap
 * reads p1 to p8 and doRegionsOverlap reads the block corners. toString and fromString turn the
 * center and two corners into a "::"-joined string and back through the corner constructor.
 */
package me.pritara.pearlclaim.claim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.world.WorldTools;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Selection {
  /**
   * Center of the box; updateIfNotSafe can replace it with the middle block between the clamped
   * corners, so it is not fixed after construction.
   */
  private Point centerPoint;
  /**
   * The lower and upper block corners bound every containment test, while the radius getters
   * measure only from the center to lowestCorner.
   */
  private Point lowestCorner;
  private Point highestCorner;
  /**
   * Eight corner points: p1 to p4 lie at center Y minus the Y radius and p5 to p8 at center Y plus
   * it; within each four, X goes minus, minus, plus, plus and Z goes minus, plus, minus, plus. Of
   * the methods here, only selectionsOverlap reads them.
   */
  private Point p1;
  private Point p2;
  private Point p3;
  private Point p4;
  private Point p5;
  private Point p6;
  private Point p7;
  private Point p8;

  /**
   * p1..p8 are built by upgrade around the center with the radii to the lowest corner, and the
   * given corners are then put back; updateIfNotSafe may rebuild them after.
   */
  public Selection(Point centerPoint, Point lowestCorner, Point highestCorner) {
    this.centerPoint = centerPoint;
    this.lowestCorner = lowestCorner;
    this.highestCorner = highestCorner;
    // The radii are read from the given lowestCorner before upgrade overwrites the corners with a
    // box symmetric around the center.
    upgrade(getXRadius(), getYRadius(), getZRadius());
    // If highestCorner is not the mirror of lowestCorner around the center, p1 to p8 describe a
    // different box from the restored corners, e.g. center x 10, lowest 5, highest 20 leaves p3 at
    // x 15 while the box reaches 20.
    this.lowestCorner = lowestCorner;
    this.highestCorner = highestCorner;
    // Radii again come from lowestCorner alone, so a tall box is judged by its distance below the
    // center.
    updateIfNotSafe(getXRadius(), getYRadius(), getZRadius());
  }

  /**
   * Builds a box symmetric around the center: center block (10, 64, 10) with radii 5, 3, 5 gives
   * lowest corner (5, 61, 5) and highest corner (15, 67, 15).
   */
  public Selection(Point centerPoint, int xRadius, int yRadius, int zRadius) {
    this.centerPoint = centerPoint;
    lowestCorner =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getBlockX() - xRadius,
                centerPoint.getBlockY() - yRadius,
                centerPoint.getBlockZ() - zRadius));
    highestCorner =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getBlockX() + xRadius,
                centerPoint.getBlockY() + yRadius,
                centerPoint.getBlockZ() + zRadius));

    // The corner points use the center's getX, getY and getZ instead of the block coordinates used
    // for the two corners above, so the two sets line up only when those values agree.
    p1 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() - zRadius));

    p2 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() + zRadius));

    p3 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() - zRadius));

    p4 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() + zRadius));

    p5 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() - zRadius));

    p6 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() + zRadius));

    p7 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() - zRadius));

    p8 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() + zRadius));
    // Runs last so that any Y clamp overrides the corners and corner points set above.
    updateIfNotSafe(xRadius, yRadius, zRadius);
  }

  /**
   * Rebuilds both block corners and all eight corner points from the current center and the given
   * radii, discarding any earlier corners; it does no height clamping itself, which only
   * updateIfNotSafe does.
   */
  public void upgrade(int xRadius, int yRadius, int zRadius) {
    lowestCorner =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getBlockX() - xRadius,
                centerPoint.getBlockY() - yRadius,
                centerPoint.getBlockZ() - zRadius));
    highestCorner =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getBlockX() + xRadius,
                centerPoint.getBlockY() + yRadius,
                centerPoint.getBlockZ() + zRadius));

    p1 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() - zRadius));

    p2 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() + zRadius));

    p3 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() - zRadius));

    p4 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() - yRadius,
                centerPoint.getZ() + zRadius));

    p5 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() - zRadius));

    p6 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() - xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() + zRadius));

    p7 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() - zRadius));

    p8 =
        new Point(
            new Location(
                centerPoint.getWorld(),
                centerPoint.getX() + xRadius,
                centerPoint.getY() + yRadius,
                centerPoint.getZ() + zRadius));
  }

  public Point getCenterPoint() {
    return centerPoint;
  }

  public Point getLowestCorner() {
    return lowestCorner;
  }

  public Point getHighestCorner() {
    return highestCorner;
  }

  /**
   * Checks the world first, so locations in another world return false before any coordinate is
   * read, then tests block X, Y and Z in turn through Generator.numberInRange(low, high, value),
   * stopping at the first axis that fails.
   */
  public boolean isInRegion(Location location) {
    if (!Objects.equals(location.getWorld(), centerPoint.getWorld())) {
      return false;
    }
    if (!Generator.numberInRange(
        lowestCorner.getBlockX(), highestCorner.getBlockX(), location.getBlockX())) {
      return false;
    }
    if (!Generator.numberInRange(
        lowestCorner.getBlockY(), highestCorner.getBlockY(), location.getBlockY())) {
      return false;
    }
    return Generator.numberInRange(
        lowestCorner.getBlockZ(), highestCorner.getBlockZ(), location.getBlockZ());
  }

  /**
   * Same test as isInRegion, applied to the point's location.
   */
  public boolean hasPoint(Point point) {
    Location location = point.getLocation();
    if (!Objects.equals(location.getWorld(), centerPoint.getWorld())) {
      return false;
    }
    if (!Generator.numberInRange(
        lowestCorner.getBlockX(), highestCorner.getBlockX(), location.getBlockX())) {
      return false;
    }
    if (!Generator.numberInRange(
        lowestCorner.getBlockY(), highestCorner.getBlockY(), location.getBlockY())) {
      return false;
    }
    return Generator.numberInRange(
        lowestCorner.getBlockZ(), highestCorner.getBlockZ(), location.getBlockZ());
  }

  /**
   * Distance from the center to the lowest corner only, e.g. center x 10 and lowest x 4 gives 4;
   * the highest corner is never consulted.
   */
  public int getXRadius() {
    return Math.abs(getCenterPoint().getBlockX() - getLowestCorner().getBlockX());
  }

  public int getYRadius() {
    return Math.abs(getCenterPoint().getBlockY() - getLowestCorner().getBlockY());
  }

  public int getZRadius() {
    return Math.abs(getCenterPoint().getBlockZ() - getLowestCorner().getBlockZ());
  }

  /**
   * Scans all online players on every call and returns a new list, empty when nobody stands in the
   * box.
   */
  public List<Player> getPlayers() {
    List<Player> players = new ArrayList<>();
    Bukkit.getOnlinePlayers()
        .forEach(
            player -> {
              if (isInRegion(player.getLocation())) {
                players.add(player);
              }
            });
    return players;
  }

  @Override
  public String toString() {
    // Writes center, lowest and highest corners joined by "::"; fromString reads them back in the
    // same order.
    return centerPoint.toString() + "::" + lowestCorner.toString() + "::" + highestCorner.toString();
  }

  /**
   * Splits on "::" and takes the first three parts; fewer parts throw
   * ArrayIndexOutOfBoundsException and extra parts are ignored. The result passes through the
   * corner constructor, so the Y clamp in updateIfNotSafe can apply again and move the center.
   */
  public static Selection fromString(String selection) {
    String[] data = selection.split("::");
    Point centerPoint = Point.fromString(data[0]);
    Point lowestCorner = Point.fromString(data[1]);
    Point highestCorner = Point.fromString(data[2]);
    return new Selection(centerPoint, lowestCorner, highestCorner);
  }

  public Point getP1() {
    return p1;
  }

  public Point getP2() {
    return p2;
  }

  public Point getP3() {
    return p3;
  }

  public Point getP4() {
    return p4;
  }

  public Point getP5() {
    return p5;
  }

  public Point getP6() {
    return p6;
  }

  public Point getP7() {
    return p7;
  }

  public Point getP8() {
    return p8;
  }

  /**
   * Returns true as soon as any corner point of either selection lies inside the other's block
   * corners. Unlike doRegionsOverlap, two boxes that cross like a plus sign without either holding
   * a corner of the other give false.
   */
  public static boolean selectionsOverlap(Selection s1, Selection s2) {
    List<Point> points_1 =
        Arrays.asList(
            s1.getP1(),
            s1.getP2(),
            s1.getP3(),
            s1.getP4(),
            s1.getP5(),
            s1.getP6(),
            s1.getP7(),
            s1.getP8());

    for (Point point : points_1) {
      if (s2.hasPoint(point)) {
        return true;
      }
    }

    List<Point> points_2 =
        Arrays.asList(
            s2.getP1(),
            s2.getP2(),
            s2.getP3(),
            s2.getP4(),
            s2.getP5(),
            s2.getP6(),
            s2.getP7(),
            s2.getP8());

    for (Point point : points_2) {
      if (s1.hasPoint(point)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Interval test on each axis with inclusive bounds, so boxes that share only a face, edge or
   * block still overlap. Boxes in different worlds never overlap.
   */
  public static boolean doRegionsOverlap(Selection sel1, Selection sel2) {
    Location sel1Low = sel1.getLowestCorner().getLocation();
    Location sel1High = sel1.getHighestCorner().getLocation();
    Location sel2Low = sel2.getLowestCorner().getLocation();
    Location sel2High = sel2.getHighestCorner().getLocation();
    // Only the worlds of the two lowest corners are compared.
    if (!Objects.equals(sel1Low.getWorld(), sel2Low.getWorld())) return false;

    // Example: sel1 spanning x 0 to 10 and sel2 spanning x 10 to 20 give 0 <= 20 and 10 >= 10, so
    // X overlaps.
    boolean xOverlap =
        sel1Low.getBlockX() <= sel2High.getBlockX() && sel1High.getBlockX() >= sel2Low.getBlockX();
    boolean yOverlap =
        sel1Low.getBlockY() <= sel2High.getBlockY() && sel1High.getBlockY() >= sel2Low.getBlockY();
    boolean zOverlap =
        sel1Low.getBlockZ() <= sel2High.getBlockZ() && sel1High.getBlockZ() >= sel2Low.getBlockZ();

    return xOverlap && yOverlap && zOverlap;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Equality and hashCode use only the center and the two block corners; p1 to p8 are not
    // compared.
    if (!(o instanceof Selection selection)) return false;
    return Objects.equals(centerPoint, selection.centerPoint)
        && Objects.equals(lowestCorner, selection.lowestCorner)
        && Objects.equals(highestCorner, selection.highestCorner);
  }

  @Override
  public int hashCode() {
    return Objects.hash(centerPoint, lowestCorner, highestCorner);
  }

  // Clamps the corners to the world's height limits when the Y radius exceeds half of that range.
  public void updateIfNotSafe(int xRadius, int yRadius, int zRadius) {
    // The limit is half the world's height span, rounded down by integer division; e.g. levels -64
    // and 320 give 384 / 2 = 192, so a Y radius of 193 or more triggers the clamp and 192 does
    // not.
    if (yRadius > distanceBetween(WorldTools.yLowestLevel(), WorldTools.yHighestLevel()) / 2) {
      // Only Y changes: the lowest corner drops to the world's lowest level and the highest rises
      // to its highest level, while X and Z are kept.
      lowestCorner =
          new Point(
              lowestCorner.getWorld(), lowestCorner.getX(), WorldTools.yLowestLevel(), lowestCorner.getZ());
      highestCorner =
          new Point(
              highestCorner.getWorld(),
              highestCorner.getX(),
              WorldTools.yHighestLevel(),
              highestCorner.getZ());
      // The center moves to the middle block of the clamped box, so getYRadius afterwards measures
      // from this new center.
      centerPoint =
          new Point(
              WorldTools.getCenterBlock(lowestCorner.getLocation(), highestCorner.getLocation())
                  .getLocation());
      // The corner points are rebuilt around the new center with the radii passed in, not the
      // clamped ones, so they can reach past the height limits that now bound the block corners.
      p1 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() - xRadius,
                  centerPoint.getY() - yRadius,
                  centerPoint.getZ() - zRadius));

      p2 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() - xRadius,
                  centerPoint.getY() - yRadius,
                  centerPoint.getZ() + zRadius));

      p3 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() + xRadius,
                  centerPoint.getY() - yRadius,
                  centerPoint.getZ() - zRadius));

      p4 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() + xRadius,
                  centerPoint.getY() - yRadius,
                  centerPoint.getZ() + zRadius));

      p5 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() - xRadius,
                  centerPoint.getY() + yRadius,
                  centerPoint.getZ() - zRadius));

      p6 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() - xRadius,
                  centerPoint.getY() + yRadius,
                  centerPoint.getZ() + zRadius));

      p7 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() + xRadius,
                  centerPoint.getY() + yRadius,
                  centerPoint.getZ() - zRadius));

      p8 =
          new Point(
              new Location(
                  centerPoint.getWorld(),
                  centerPoint.getX() + xRadius,
                  centerPoint.getY() + yRadius,
                  centerPoint.getZ() + zRadius));
    }
  }

  /**
   * Returns the absolute difference of a and b, and the sign cases only change how it is computed,
   * e.g. -64 and 320 give 64 + 320 = 384, the same as |a - b|.
   */
  public static int distanceBetween(int a, int b) {
    if (a < 0 && b >= 0) {
      return Math.abs(a) + b;
    } else if (a >= 0 && b < 0) {
      return Math.abs(b) + a;
    } else {
      return Math.abs(a - b);
    }
  }
}
