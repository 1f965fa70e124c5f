/*
 * Holds whether a claim can be upgraded, plus per-axis upgrade costs and maximum radii, all
 * starting at false or zero. toString writes them as key:value pairs joined by "::", fromString
 * parses that form back, and copy chains the two to make an independent object.
 */
package me.pritara.pearlclaim.claim;

import me.pritara.tools.Conditions;

public class UpgradeData {
  private boolean upgradable;
  private double upgradeCostX;
  private double upgradeCostY;
  private double upgradeCostZ;
  private int maxUpgradeRadiusX;
  private int maxUpgradeRadiusY;
  private int maxUpgradeRadiusZ;

  public UpgradeData() {
    this.upgradable = false;
    this.upgradeCostX = 0;
    this.upgradeCostY = 0;
    this.upgradeCostZ = 0;
    this.maxUpgradeRadiusX = 0;
    this.maxUpgradeRadiusY = 0;
    this.maxUpgradeRadiusZ = 0;
  }

  @Override
  public String toString() {
    return "upgradable:"+(upgradable ? "true" : "false")+"::upgradeCostX:"+upgradeCostX+"::upgradeCostY:"+upgradeCostY+"::upgradeCostZ:"+upgradeCostZ+"::maxUpgradeRadiusX:"+maxUpgradeRadiusX+"::maxUpgradeRadiusY:"+maxUpgradeRadiusY+"::maxUpgradeRadiusZ:"+maxUpgradeRadiusZ;
  }

  /**
   * Keys match case-insensitively and unknown keys are skipped; missing keys keep their defaults,
   * and values that fail the Conditions number checks become 0. An entry with no ":", including an
   * empty input string, throws ArrayIndexOutOfBoundsException, and a value containing ":" keeps
   * only the part before that colon.
   */
  public static UpgradeData fromString(String data) {
    UpgradeData upgradeData = new UpgradeData();
    for(String s : data.split("::")) {
      String key = s.split(":")[0];
      String value = s.split(":")[1];
      // Any value other than true, in any letter case, sets upgradable to false.
      if(key.equalsIgnoreCase("upgradable")) upgradeData.setUpgradable(value.equalsIgnoreCase("true"));
      if(key.equalsIgnoreCase("upgradeCostX")) upgradeData.setUpgradeCostX(Conditions.isDouble(value) ? Double.parseDouble(value) : 0);
      if(key.equalsIgnoreCase("upgradeCostY")) upgradeData.setUpgradeCostY(Conditions.isDouble(value) ? Double.parseDouble(value) : 0);
      if(key.equalsIgnoreCase("upgradeCostZ")) upgradeData.setUpgradeCostZ(Conditions.isDouble(value) ? Double.parseDouble(value) : 0);
      if(key.equalsIgnoreCase("maxUpgradeRadiusX")) upgradeData.setMaxUpgradeRadiusX(Conditions.isInteger(value) ? Integer.parseInt(value) : 0);
      if(key.equalsIgnoreCase("maxUpgradeRadiusY")) upgradeData.setMaxUpgradeRadiusY(Conditions.isInteger(value) ? Integer.parseInt(value) : 0);
      if(key.equalsIgnoreCase("maxUpgradeRadiusZ")) upgradeData.setMaxUpgradeRadiusZ(Conditions.isInteger(value) ? Integer.parseInt(value) : 0);
    }
    return upgradeData;
  }

  public boolean isUpgradable() {
    return upgradable;
  }

  public void setUpgradable(boolean upgradable) {
    this.upgradable = upgradable;
  }

  /**
   * Costs and radii are stored as absolute values, so -5 becomes 5; fromString goes through these
   * setters and so follows the same rule.
   */
  public void setUpgradeCostX(double upgradeCost) {
    this.upgradeCostX = Math.abs(upgradeCost);
  }

  public void setUpgradeCostY(double upgradeCost) {
    this.upgradeCostY = Math.abs(upgradeCost);
  }

  public void setUpgradeCostZ(double upgradeCost) {
    this.upgradeCostZ = Math.abs(upgradeCost);
  }

  public void setMaxUpgradeRadiusX(int maxUpgradeRadiusX) {
    this.maxUpgradeRadiusX = Math.abs(maxUpgradeRadiusX);
  }

  public void setMaxUpgradeRadiusY(int maxUpgradeRadiusY) {
    this.maxUpgradeRadiusY = Math.abs(maxUpgradeRadiusY);
  }

  public void setMaxUpgradeRadiusZ(int maxUpgradeRadiusZ) {
    this.maxUpgradeRadiusZ = Math.abs(maxUpgradeRadiusZ);
  }

  public double getUpgradeCostX() {
    return upgradeCostX;
  }

  public double getUpgradeCostY() {
    return upgradeCostY;
  }

  public double getUpgradeCostZ() {
    return upgradeCostZ;
  }

  public int getMaxUpgradeRadiusX() {
    return maxUpgradeRadiusX;
  }

  public int getMaxUpgradeRadiusY() {
    return maxUpgradeRadiusY;
  }

  public int getMaxUpgradeRadiusZ() {
    return maxUpgradeRadiusZ;
  }

  /**
   * Round-trips through toString and fromString, e.g. an upgradeCostX of 2.5 is written as 2.5 and
   * read back as 2.5.
   */
  public UpgradeData copy() {
    return UpgradeData.fromString(toString());
  }
}
