/*
 * A class with no fields or methods.
 */
package me.pritara.pearlclaim.flags;

public class AntiCheatFlag {
}
