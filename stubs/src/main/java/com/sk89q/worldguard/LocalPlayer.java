// Stand-in for WorldGuard's com.sk89q.worldguard.LocalPlayer: a player as WorldGuard sees it.
package com.sk89q.worldguard;

import com.sk89q.worldedit.entity.Player;

public interface LocalPlayer extends Player {
}
