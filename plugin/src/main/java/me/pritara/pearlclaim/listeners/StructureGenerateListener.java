/*
 * Claims newly generated structures by registering each one with its world's structure holder,
 * using the corners and center of the spawn event's bounding box. Two checks must pass first: the
 * holder must list the structure type, and claiming must be enabled for that type. Otherwise the
 * event is ignored. When LOG_STRUCTURES_CLAIMED is on, the claim is also reported to the console
 * in the configured language before the structure is created.
 */
package me.pritara.pearlclaim.listeners;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Language;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.AsyncStructureSpawnEvent;

public class StructureGenerateListener implements Listener
{
    private final PearlClaim plugin;

    public StructureGenerateListener(PearlClaim plugin)
    {
        this.plugin = plugin;
    }

    @EventHandler
    public void onStructureGenerate(AsyncStructureSpawnEvent e)
    {
        // Only the key path of the structure's namespaced key is kept, so
        // "minecraft:village_plains" becomes "village_plains". The holder is queried with this
        // form.
        String structureType = e.getStructure().getKey().getKey();

        // Unlisted types return here, before the enabled flag is ever read for them.
        if (! plugin.getWorldPCStructureManager().getWorldPCStructureHolder(e.getWorld()).hasStructureType(structureType))
        {
            return;
        }

        if (! plugin.getWorldPCStructureManager().getWorldPCStructureHolder(e.getWorld()).isStructureClaimingEnabled(structureType))
        {
            return;
        }

        if (plugin.getConfiguration().LOG_STRUCTURES_CLAIMED)
        {
            // Only English and Spanish produce a log line. With any other language nothing is
            // logged, but the structure is still created below.
            if (plugin.getConfiguration().language == Language.ENGLISH)
            {
                Console.sendMessage(LogType.NONE, "&aA structure of type &e" + structureType + "&a has been generated and claimed at &e" + e.getBoundingBox().getCenterX() + " " + e.getBoundingBox().getCenterY() + " " + e.getBoundingBox().getCenterZ() + "&a in the world &e'" + e.getWorld().getName() + "'&a.");
            }
            if (plugin.getConfiguration().language == Language.SPANISH)
            {
                Console.sendMessage(LogType.NONE, "&aUna estructura de tipo &e" + structureType + "&a ha sido generada y reclamada en &e" + e.getBoundingBox().getCenterX() + " " + e.getBoundingBox().getCenterY() + " " + e.getBoundingBox().getCenterZ() + "&a en el mundo &e'" + e.getWorld().getName() + "'&a.");
            }
        }

        // Min, center and max are turned into locations in the event's world. The center is the
        // same point the log message reports.
        plugin.getWorldPCStructureManager().getWorldPCStructureHolder(e.getWorld()).createNewStructure(structureType, e.getBoundingBox().getMin().toLocation(e.getWorld()), e.getBoundingBox().getCenter().toLocation(e.getWorld()), e.getBoundingBox().getMax().toLocation(e.getWorld()));
    }
}
