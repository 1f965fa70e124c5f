/*
 * Builds the in-game menu an admin uses to edit one saved claim preset, and runs every edit that
 * menu offers. The constructor sizes a Model, fills it with buttons whose click actions either
 * flip a flag on the preset, open another menu, or start a text prompt (chat input or an anvil
 * screen), then turns the model into the inventory. Prompts collect values and write them into the
 * preset; some settings are also copied to live claims whose parent ID equals the preset's ID.
 * Almost every finished edit ends in reopen, which builds a fresh copy of this menu on the next
 * tick so the button text shows the new values.
 */
package me.pritara.pearlclaim.gui;

import java.util.Arrays;

import me.pritara.anvilgui.AnvilGUI;
import me.pritara.dialog.UserInput;
import me.pritara.dialog.UserInputHolder;
import me.pritara.generating.Generator;
import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.MaterialSelector;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.world.WorldTools;
import me.pritara.tools.Conditions;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Each button and prompt has one branch for Language.ENGLISH and one for Language.SPANISH, checked
 * by separate if statements. With any other language value no button is added for that feature,
 * and prompt texts stay as their empty defaults.
 */
public class ConfigClaimGUI extends GUI {

    /**
     * Plugin handle the buttons use for configuration, managers, scheduling and the user-input
     * holder.
     */
    private final PearlClaim plugin;
    /**
     * Preset being edited. All callbacks share it, and reopen passes the same object to the new
     * menu, so edits made here survive a rebuild.
     */
    private final SavedClaim claim;
    /**
     * Buttons collect here until the constructor's final construct call turns the model into the
     * inventory.
     */
    private final Model model;

    /**
     * Reads the preset's current state once, so button text and which buttons appear are fixed
     * until the next reopen. Slot arguments written with a leading zero, such as 00, 01, 02 and
     * 05, are Java octal literals; below 8 they equal their decimal values, and a literal like 08
     * would not compile.
     */
    public ConfigClaimGUI(Player player, PearlClaim plugin, SavedClaim claim) {
        super(player);
        this.plugin = plugin;
        this.claim = claim;
        model = new Model();
        model.setDisplayName("Preset > " + claim.getUniqueID());
        // Size starts at two rows. It becomes three rows when the upgrade data says upgradable and
        // six rows when the storage has any contents; the storage check runs last, so it wins. For
        // example, an upgradable preset with one storage gets 54.
        model.setSize(18);

        if (claim.getUpgradeData().isUpgradable()) {
            model.setSize(27);
        }
        if (claim.getStorage().getContents().size() > 0) {
            model.setSize(54);
        }

        // Default
        assignDefaultButton(00);
        // Expiration Time
        assignExpirationButton(16);
        // Storage Options
        if (claim.getStorage().getContents().size() > 0) {
            // These five buttons appear only for a preset that has storage contents, the same
            // condition that set the size to 54, which is needed for slots 28, 37 and 46.
            assignGUIPreviewButton(28);
            assignGUIFunctionButton(37);
            assignSetTitleButton(19);
            assignSetSizeButton(10);
            assignCopyStorageButton(46);
        }
        // ModifyStorage
        assignModifyStorageButton(01);
        // Give
        assignGiveButton(02);
        // Change Radius
        assignChangeRadiusButton(03);
        // Allow Upgrade
        assignUpgradable(4);
        // Physical claim block
        assignPhysicalClaimButton(14);
        // Cost and limit buttons depend on isUpgradable, the flag the slot-4 toggle flips. That
        // toggle calls reopen, so these buttons appear or vanish on the rebuilt menu.
        if (claim.isUpgradable()) {
            // Upgrade Cost
            assignUpgradePriceButton(13);
            // Upgrade Limit
            assignMaxUpgradeButton(22);
        }
        // Creation Material
        assignCreationMaterialButton(05);
        // Rename
        assignRenameButton(6);

        // Delete
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            // Delete button text for English; the Spanish branch below builds the same button with
            // translated text and the same action.
            ItemBuilder delete = new ItemBuilder(Material.BARRIER, "&eDelete", 1);
            delete.addLine("&cBy clicking this you are deleting the");
            delete.addLine("&cpreset and all its data.");
            Button deleteButton = new Button();
            deleteButton.setDisplayItem(delete.getRaw());
            deleteButton.setSlot(7);
            deleteButton.setAction(ClickType.LEFT, () -> {
                // Removes only the preset from the saved list; live claims that carry this
                // preset's ID as parent are not touched here. There is no confirmation step, and
                // the player goes straight back to the preset list.
                plugin.getConfiguration().getSavedClaims().remove(claim);
                getP().playSound(getP().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 20, 2);
                getP().playSound(getP().getLocation(), Sound.ENTITY_CREEPER_HURT, 20, 0.3f);
                // The list menu is registered with the GUI manager before its inventory is opened,
                // the same order every menu switch in this class uses.
                ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
                plugin.getGUIManager().register(gui, player);
                getP().openInventory(gui.getInventory());
            });
            model.addButton(deleteButton);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ItemBuilder delete = new ItemBuilder(Material.BARRIER, "&eEliminar", 1);
            delete.addLine("&cAl hacer clic en esto, estás eliminando el");
            delete.addLine("&cpreset guardada y todos sus datos.");
            Button deleteButton = new Button();
            deleteButton.setDisplayItem(delete.getRaw());
            deleteButton.setSlot(7);
            deleteButton.setAction(ClickType.LEFT, () -> {
                plugin.getConfiguration().getSavedClaims().remove(claim);
                getP().playSound(getP().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 20, 2);
                getP().playSound(getP().getLocation(), Sound.ENTITY_CREEPER_HURT, 20, 0.3f);
                ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
                plugin.getGUIManager().register(gui, player);
                getP().openInventory(gui.getInventory());
            });
            model.addButton(deleteButton);
        }

        // Back
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            // Back button; unlike reopen it switches to the preset list right away instead of on a
            // later tick.
            ItemBuilder back = new ItemBuilder(Material.ARROW, "&7Back", 1);
            Button backButton = new Button();
            backButton.setDisplayItem(back.getRaw());
            backButton.setSlot(8);
            // Rebuilds the preset list from scratch so it reflects any renames or deletions made
            // here.
            backButton.setAction(ClickType.LEFT, () -> {
                ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
                plugin.getGUIManager().register(gui, player);
                player.openInventory(gui.getInventory());
                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
            });
            model.addButton(backButton);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ItemBuilder back = new ItemBuilder(Material.ARROW, "&7Regresar", 1);
            Button backButton = new Button();
            backButton.setDisplayItem(back.getRaw());
            backButton.setSlot(8);
            backButton.setAction(ClickType.LEFT, () -> {
                ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
                plugin.getGUIManager().register(gui, player);
                player.openInventory(gui.getInventory());
                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
            });
            model.addButton(backButton);
        }

        construct(model);
    }

    /**
     * One button with two click types: left opens the block's settings menu, right hands the admin
     * a copy of the block tagged with this preset's ID.
     */
    private void assignPhysicalClaimButton(int slot) {
        ButtonCreator creator = new ButtonCreator();
        creator.madeOf(Material.COAL_ORE);
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            creator.withName("&ePhysical Claim Block");
            creator.addLine("&7If you think that the claiming with")
                    .addLine("&7commands is too slow and complicated to")
                    .addLine("&7use, you can use this option to give a")
                    .addLine("&7claim block instead.")
                    .addLine(" ")
                    .addLine("&bLeft-Click &7to set and configure the block")
                    .addLine("&bRight-Click &7to obtain the block");
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            creator.withName("&eBloque de Preset Físico");
            creator.addLine("&7Si piensas que el reclamado con")
                    .addLine("&7comandos es demasiado lento y complicado")
                    .addLine("&7de usar, puedes usar esta opción para")
                    .addLine("&7dar un bloque de preset en su lugar.")
                    .addLine(" ")
                    .addLine("&bClick Izquierdo &7para configurar el bloque")
                    .addLine("&bClick Derecho &7para obtener el bloque");
        }
        creator.withAction(ClickType.LEFT, () -> {
            // The three zero arguments are passed unchanged to PhysicalBlockGUI. This menu is
            // opened without registering it with the GUI manager.
            PhysicalBlockGUI gui = new PhysicalBlockGUI(getP(), claim, plugin, 0, 0, 0);
            getP().openInventory(gui.getInventory());
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
        });
        creator.withAction(ClickType.RIGHT, () -> {
            // A null block means none has been set for this preset yet, so the click only plays a
            // refusal sound.
            if (claim.getPhysicalBlock(false, claim, plugin) == null) {
                getP().playSound(getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 20, 1.3f);
                return;
            }
            // firstEmpty returns -1 when every inventory slot is full; the item is then not given,
            // so addItem is never asked to place it into a full inventory.
            if (getP().getInventory().firstEmpty() == -1) {
                getP().playSound(getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 20, 1.3f);
                return;
            }
            // The stored block is cloned before its meta is changed, so the tag is added to the
            // given copy rather than to the preset's own item.
            ItemStack stack = claim.getPhysicalBlock(false, claim, plugin).clone();
            ItemMeta meta = stack.getItemMeta();
            PersistentDataContainer container = meta.getPersistentDataContainer();
            // The preset ID is written to the item's persistent data under the plugin-scoped key
            // "claimPresetID"; code that later reads that key can link the item back to this
            // preset.
            container.set(new NamespacedKey(plugin, "claimPresetID"), PersistentDataType.STRING, claim.getUniqueID());
            stack.setItemMeta(meta);
            getP().getInventory().addItem(stack);
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
            getP().closeInventory();
        });
        creator.inSlot(slot);
        creator.andAddToModel(model);
    }

    /**
     * Rename closes the menu and moves to a chat prompt; the new ID is checked and applied in
     * promptToEnterName and promptToConfirm.
     */
    private void assignRenameButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.PAPER).withName("&eRename")
                    .addLine("&7Change the ID of this claim")
                    .inSlot(slot).
                    withAction(ClickType.LEFT, () -> {
                        promptToEnterName(claim);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.PAPER).withName("&eRenombrar")
                    .addLine("&7Cambiar el ID de este preset")
                    .inSlot(slot).
                    withAction(ClickType.LEFT, () -> {
                        promptToEnterName(claim);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
    }

    /**
     * The button's icon is the preset's current creation material, so the menu shows the selection
     * directly.
     */
    private void assignCreationMaterialButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(claim.getCreationMaterial())
                    .withName("&eCreation Material").inSlot(slot)
                    .addLine("&7This is the block/item that will")
                    .addLine("&7follow you around when you are selecting")
                    .addLine("&7an area to claim")
                    .withAction(ClickType.LEFT, () -> {
                        MaterialSelector materialSelector = new MaterialSelector(getP());
                        // The selector's page stored under index 1 is the one opened first.
                        getP().openInventory(materialSelector.getPages().get(1).getInventory());
                        // On selection the preset's material is replaced and confirmMaterial
                        // copies it to every live claim whose parent ID matches, then reopens this
                        // menu.
                        materialSelector.setOnSelect(() -> {
                            getP().playSound(getP().getLocation(), Sound.UI_LOOM_TAKE_RESULT, 100, 1.4f);
                            claim.setCreationMaterial(materialSelector.getMaterial());
                            confirmMaterial(claim);
                        });
                        // The selector is registered with the paged GUI manager after its page is
                        // already open, keyed by this player.
                        plugin.getPagedGUIManager().register(getP(), materialSelector);
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(claim.getCreationMaterial())
                    .withName("&eMaterial de Creación").inSlot(slot)
                    .addLine("&7Este es el bloque/ítem que")
                    .addLine("&7te seguirá cuando estés seleccionando")
                    .addLine("&7un área para reclamar")
                    .withAction(ClickType.LEFT, () -> {
                        MaterialSelector materialSelector = new MaterialSelector(getP());
                        getP().openInventory(materialSelector.getPages().get(1).getInventory());
                        materialSelector.setOnSelect(() -> {
                            getP().playSound(getP().getLocation(), Sound.UI_LOOM_TAKE_RESULT, 100, 1.4f);
                            claim.setCreationMaterial(materialSelector.getMaterial());
                            confirmMaterial(claim);
                        });
                        plugin.getPagedGUIManager().register(getP(), materialSelector);
                    }).andAddToModel(model);
        }
    }

    /**
     * Lore shows the current maximum upgrade radius per axis; clicking starts the three-step chat
     * prompt in promptEnterMaxValues.
     */
    private void assignMaxUpgradeButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.GOLD_NUGGET)
                    .withName("&eMax Upgrade Radius")
                    .addLine("&7Click to set new values")
                    .addLine(" ")
                    .addLine("&bMax X value &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusX())
                    .addLine("&bMax Y value &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusY())
                    .addLine("&bMax Z value &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusZ())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        promptEnterMaxValues(getP(), claim, plugin);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.GOLD_NUGGET)
                    .withName("&eTamaño Máximo de Mejora")
                    .addLine("&7Haga clic para establecer nuevos valores")
                    .addLine(" ")
                    .addLine("&bValor máximo de X &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusX())
                    .addLine("&bValor máximo de Y &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusY())
                    .addLine("&bValor máximo de Z &8- &7" + claim.getUpgradeData().getMaxUpgradeRadiusZ())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        promptEnterMaxValues(getP(), claim, plugin);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
    }

    /**
     * Lore shows the current upgrade cost per axis; clicking starts the three-step chat prompt in
     * promptEnterCostValues.
     */
    private void assignUpgradePriceButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.GOLD_INGOT)
                    .withName("&eUpgrade Price")
                    .addLine("&7Click to set new values")
                    .addLine(" ")
                    .addLine("&acost per X &8- &7" + claim.getUpgradeData().getUpgradeCostX())
                    .addLine("&acost per Y &8- &7" + claim.getUpgradeData().getUpgradeCostY())
                    .addLine("&acost per Z &8- &7" + claim.getUpgradeData().getUpgradeCostZ())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        promptEnterCostValues(getP(), claim, plugin);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.GOLD_INGOT)
                    .withName("&ePrecio de Mejora")
                    .addLine("&7Haz clic para establecer nuevos valores")
                    .addLine(" ")
                    .addLine("&acosto por X &8- &7" + claim.getUpgradeData().getUpgradeCostX())
                    .addLine("&acosto por Y &8- &7" + claim.getUpgradeData().getUpgradeCostY())
                    .addLine("&acosto por Z &8- &7" + claim.getUpgradeData().getUpgradeCostZ())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        promptEnterCostValues(getP(), claim, plugin);
                        getP().closeInventory();
                    }).andAddToModel(model);
        }
    }

    /**
     * Toggle for the preset's upgradable flag. The lore line reflects the value read when this
     * menu was built.
     */
    private void assignUpgradable(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.GOLD_BLOCK)
                    .withName("&eAllow Upgrade").inSlot(slot)
                    .addLine("&7Should this claim be upgradable?")
                    .addLine(" ")
                    .addLine(claim.isUpgradable() ? "&2&lUPGRADABLE" : "&c&lNOT UPGRADABLE")
                    .withAction(ClickType.LEFT, () -> {
                        // The flag is flipped first, so confirmUpgradable receives the new value
                        // and pushes it into the upgrade data of each live child claim.
                        claim.setUpgradable(!claim.isUpgradable());
                        confirmUpgradable(claim, claim.isUpgradable());
                        // reopen is scheduled again after confirmUpgradable already scheduled one,
                        // so two fresh menus are opened on the next tick, the second replacing the
                        // first.
                        reopen(getP());
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.GOLD_BLOCK)
                    .withName("&ePermitir Mejora").inSlot(slot)
                    .addLine("&7¿Debería ser posible mejorar esta reclamación?")
                    .addLine(" ")
                    .addLine(claim.isUpgradable() ? "&2&lSE PUEDE MEJORAR" : "&c&lNO SE PUEDE MEJORAR")
                    .withAction(ClickType.LEFT, () -> {
                        claim.setUpgradable(!claim.isUpgradable());
                        confirmUpgradable(claim, claim.isUpgradable());
                        reopen(getP());
                    }).andAddToModel(model);
        }
    }

    /**
     * Lore lists the preset's three radii. Unlike material and upgrade settings, a radius change
     * is written only to the preset and is not copied to live claims.
     */
    private void assignChangeRadiusButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            ItemBuilder radius = new ItemBuilder(Material.LEAD, "&eChange Radius", 1);
            radius.addLine("&bxRadius &8- &7" + claim.getXRadius());
            radius.addLine("&byRadius &8- &7" + claim.getYRadius());
            radius.addLine("&bzRadius &8- &7" + claim.getZRadius());
            radius.addLine(" ").addLine("&7Click to modify");
            Button radiusButton = new Button();
            radiusButton.setSlot(slot);
            radiusButton.setDisplayItem(radius.getRaw());
            // Starts the X, Y, Z anvil chain; nothing is stored until the Z step completes.
            radiusButton.setAction(ClickType.LEFT, () -> {
                promptToEnterXRadius(getP(), claim, plugin);
            });
            model.addButton(radiusButton);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ItemBuilder tamanio = new ItemBuilder(Material.LEAD, "&eCambiar Tamaño", 1);
            tamanio.addLine("&bTamaño x &8- &7" + claim.getXRadius());
            tamanio.addLine("&bTamaño y &8- &7" + claim.getYRadius());
            tamanio.addLine("&bTamaño z &8- &7" + claim.getZRadius());
            tamanio.addLine(" ").addLine("&7Haga clic para modificar");
            Button botonTamanio = new Button();
            botonTamanio.setSlot(slot);
            botonTamanio.setDisplayItem(tamanio.getRaw());
            botonTamanio.setAction(ClickType.LEFT, () -> {
                promptToEnterXRadius(getP(), claim, plugin);
            });
            model.addButton(botonTamanio);
        }
    }

    /**
     * Gives a player a personal copy of this preset: the admin types a player name in chat and the
     * copy is added to that player's saved claims.
     */
    private void assignGiveButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            ItemBuilder give = new ItemBuilder(Material.PLAYER_HEAD, "&eGive to Player", 1);
            give.addLine("&7Click this option to give this claim");
            give.addLine("&7to a player. It will be stored in their");
            give.addLine("&7claims list.");
            Button giveButton = new Button();
            giveButton.setDisplayItem(give.getRaw());
            giveButton.setSlot(slot);
            giveButton.setAction(ClickType.LEFT, () -> {
                // The menu is closed first so the player can type in chat while the prompt is
                // active.
                getP().closeInventory();
                // onTick redraws the title every time the input ticks, keeping the "Player Name"
                // hint on screen until the input is removed.
                UserInput input = new UserInput(plugin) {
                    @Override
                    public void onTick() {
                        ConfigClaimGUI.this.getP().sendTitle(Text.toChatColor("&bPlayer Name"), Text.toChatColor("&7Type &ccancel &7to cancel"), 0, 10, 1);
                    }
                };
                input.setPlayer(getP());
                // Each chat message runs this callback. Cancel is matched case-insensitively on
                // the whole stripped message.
                input.onMessage(() -> {
                    String text = ChatColor.stripColor(input.getMessage());
                    if (text.equalsIgnoreCase("cancel")) {
                        input.remove((UserInputHolder) input.getHolder());
                        return;
                    }
                    // Only the first word is used as the name, and Bukkit.getPlayer looks it up
                    // among online players, so an offline player cannot receive the copy here.
                    Player target = Bukkit.getPlayer(text.split(" ")[0]);
                    // For an unknown or offline name the input is not removed, so the prompt stays
                    // active and the next message is tried as another name.
                    if (target == null) {
                        getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, null, getP()));
                        return;
                    }
                    // Each gift gets a new random ID built by Generator.randomText from the
                    // pattern string; this ID is not checked against existing IDs.
                    String uid = Generator.randomText("ADDDDD");
                    // The copy takes the source's radii and default flag in the constructor, then
                    // upgrade data is copied through copy() so later edits to either preset do not
                    // change the other's upgrade values.
                    SavedClaim newClaim = new SavedClaim(claim.getXRadius(), claim.getYRadius(), claim.getZRadius(), claim.isDefaultClaim(), uid);
                    newClaim.setUpgradeData(claim.getUpgradeData().copy());
                    newClaim.setUpgradable(claim.isUpgradable());
                    newClaim.setDefaultClaim(claim.isDefaultClaim());
                    newClaim.setCreationMaterial(claim.getCreationMaterial());
                    // The copy's parent ID is the source preset's ID, the same link that
                    // promptToConfirm and the confirm methods follow for live claims.
                    newClaim.setParentID(claim.getUniqueID());
                    // Each storage in the source is cloned into the copy's storage through
                    // cloneTo.
                    claim.getStorage().getContents().forEach(s -> s.cloneTo(newClaim.getStorage()));
                    // The target's player data is fetched and unwrapped with get(), then the copy
                    // is appended to that player's saved-claim list.
                    plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);
                    getP().playSound(getP().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                    // The confirmation phrase has three placeholders filled in: %target% with the
                    // player's name, %id% with the source preset's ID and %newid% with the
                    // generated ID.
                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER, null, getP()).replace("%target%", target.getName()).replace("%id%", claim.getUniqueID()).replace("%newid%", uid));
                    // Removing the input ends the prompt after one successful gift; the menu is
                    // not reopened.
                    input.remove((UserInputHolder) input.getHolder());
                });
                // The input only starts receiving chat after it is submitted to the plugin's
                // holder for this player.
                plugin.getUserInputHolder().submit(getP(), input);
            });
            model.addButton(giveButton);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ItemBuilder give = new ItemBuilder(Material.PLAYER_HEAD, "&eDar a jugador", 1);
            give.addLine("&7Haz clic en esta opción para dar este");
            give.addLine("&7terreno a un jugador. Se almacenará en su");
            give.addLine("&7lista de terrenos para crear.");
            Button giveButton = new Button();
            giveButton.setDisplayItem(give.getRaw());
            giveButton.setSlot(slot);
            giveButton.setAction(ClickType.LEFT, () -> {
                getP().closeInventory();
                UserInput input = new UserInput(plugin) {
                    @Override
                    public void onTick() {
                        ConfigClaimGUI.this.getP().sendTitle(Text.toChatColor("&bNombre del jugador"), Text.toChatColor("&7Escribe &ccancel &7para cancelar"), 0, 10, 1);
                    }
                };
                input.setPlayer(getP());
                input.onMessage(() -> {
                    String text = ChatColor.stripColor(input.getMessage());
                    if (text.equalsIgnoreCase("cancel")) {
                        input.remove((UserInputHolder) input.getHolder());
                        return;
                    }
                    Player target = Bukkit.getPlayer(text.split(" ")[0]);
                    if (target == null) {
                        getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, null, getP()));
                        return;
                    }
                    String uid = Generator.randomText("ADDDDD");
                    SavedClaim newClaim = new SavedClaim(claim.getXRadius(), claim.getYRadius(), claim.getZRadius(), claim.isDefaultClaim(), uid);
                    newClaim.setUpgradeData(claim.getUpgradeData().copy());
                    newClaim.setUpgradable(claim.isUpgradable());
                    newClaim.setDefaultClaim(claim.isDefaultClaim());
                    newClaim.setCreationMaterial(claim.getCreationMaterial());
                    newClaim.setParentID(claim.getUniqueID());
                    claim.getStorage().getContents().forEach(s -> s.cloneTo(newClaim.getStorage()));
                    plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);
                    getP().playSound(getP().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER, null, getP()).replace("%target%", target.getName()).replace("%id%", claim.getUniqueID()).replace("%newid%", uid));
                    input.remove((UserInputHolder) input.getHolder());
                });
                plugin.getUserInputHolder().submit(getP(), input);
            });
            model.addButton(giveButton);
        }
    }

    /**
     * Opens the storage editor menu for this preset, registered before opening like the other menu
     * switches.
     */
    private void assignModifyStorageButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.CHEST_MINECART)
                    .withName("&eModify Storage")
                    .addLine("&7Click to modify, add, or remove storages")
                    .addLine("&7that this claim will contain once created.")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        ConfigStorageGUI gui = new ConfigStorageGUI(getP(), plugin, claim);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                        getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.CHEST_MINECART)
                    .withName("&eModificar Mochilas")
                    .addLine("&7Haz clic para modificar, agregar o eliminar mochilas")
                    .addLine("&7que contendrá este terreno una vez creado.")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        ConfigStorageGUI gui = new ConfigStorageGUI(getP(), plugin, claim);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                        getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                    }).andAddToModel(model);
        }
    }

    /**
     * Toggle for the preset's copy-new-storages flag; the lore shows the value at build time.
     */
    private void assignCopyStorageButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.PAPER)
                    .withName("&eCopy New Storages")
                    .addLine("&7Should new created storages be")
                    .addLine("&7cloned to a player's claim if it")
                    .addLine("&7wasn't found in its current storages?")
                    .addLine(" ")
                    .addLine("&7If set to true, the data from the requested")
                    .addLine("&7storage will be copied to the target claim if")
                    .addLine("&7the requested storage doesn't exist")
                    .addLine(" ")
                    .addLine("&bStatus&8 - " + (claim.canCopyNewStorages() ? "&atrue" : "&cfalse"))
                    .withAction(ClickType.LEFT, () -> {
                        // The sound is chosen after the flip, so the "on" click plays when the
                        // flag has just become true.
                        claim.setCopyNewStorages(!claim.canCopyNewStorages());
                        getP().playSound(getP().getLocation(),
                                claim.canCopyNewStorages() ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF,
                                100, 1.1f);
                        reopen(getP());
                    }).inSlot(slot).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.PAPER)
                    .withName("&eCopiar Nuevas Mochilas")
                    .addLine("&7¿Deberían clonarse las nuevas")
                    .addLine("&7mochilas creados en un terreno de un jugador si")
                    .addLine("&7no se encuentra en sus mochilas actuales?")
                    .addLine(" ")
                    .addLine("&7Si se establece en verdadero, los datos de")
                    .addLine("&7las mochilas solicitado se copiarán en el terremp")
                    .addLine("&7de destino si la mochila solicitada no existe")
                    .addLine(" ")
                    .addLine("&bEstado&8 - " + (claim.canCopyNewStorages() ? "&averdadero" : "&cfalso"))
                    .withAction(ClickType.LEFT, () -> {
                        claim.setCopyNewStorages(!claim.canCopyNewStorages());
                        getP().playSound(getP().getLocation(),
                                claim.canCopyNewStorages() ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF,
                                100, 1.1f);
                        reopen(getP());
                    }).inSlot(slot).andAddToModel(model);
        }
    }

    private void assignSetSizeButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            // Size setting for the preset's storage view. The lore shows the current size, and the
            // click opens the anvil prompt in promptToEnterSize.
            Button.create().madeOf(Material.HOPPER)
                    .withName("&eGUI Size")
                    .addLine("&7Click to change the GUI's size")
                    .addLine(" ")
                    .addLine("&6Size &8-&7 " + claim.getStorageView().getSize())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> promptToEnterSize(claim.getStorageView())).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.HOPPER)
                    .withName("&eTamaño de la GUI")
                    .addLine("&7Haz clic para cambiar el tamaño de la GUI")
                    .addLine(" ")
                    .addLine("&6Tamaño &8-&7 " + claim.getStorageView().getSize())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> promptToEnterSize(claim.getStorageView())).andAddToModel(model);
        }
    }

    /**
     * Title setting for the storage view; the click opens the chat prompt in promptToEnterTitle.
     * The lore shows the stored display name as it is.
     */
    private void assignSetTitleButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.NAME_TAG)
                    .withName("&eGUI Title")
                    .addLine("&7Click to change the GUI's title")
                    .addLine(" ")
                    .addLine("&6Title &8- " + claim.getStorageView().getDisplayName())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> promptToEnterTitle(claim.getStorageView()))
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.NAME_TAG)
                    .withName("&eTítulo de la GUI")
                    .addLine("&7Haz clic para cambiar el título de la GUI")
                    .addLine(" ")
                    .addLine("&6Título &8- " + claim.getStorageView().getDisplayName())
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> promptToEnterTitle(claim.getStorageView()))
                    .andAddToModel(model);
        }
    }

    /**
     * Opens the function editor that StorageFuncEditor.newInstance builds for this preset's
     * storage view.
     */
    private void assignGUIFunctionButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.REDSTONE_ORE)
                    .withName("&eGUI Function")
                    .addLine("&7Click to modify the GUI's functionality")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> getP().openInventory(StorageFuncEditor.newInstance(getP(), claim.getStorageView(), plugin).getInventory()))
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.REDSTONE_ORE)
                    .withName("&eFunción de la GUI")
                    .addLine("&7Haz clic para modificar la funcionalidad de la GUI")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> getP().openInventory(StorageFuncEditor.newInstance(getP(), claim.getStorageView(), plugin).getInventory()))
                    .andAddToModel(model);
        }
    }

    /**
     * Opens the storage view's editor inventory for the preview.
     */
    private void assignGUIPreviewButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.PAINTING)
                    .withName("&eGUI Preview")
                    .addLine("&7Click to modify the GUI's preview")
                    .addLine("&7of the claim's storage")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        getP().openInventory(claim.getStorageView().requestEditor());
                        // The player is mapped to this preset in the plugin's modifying-storage
                        // map after the editor opens, so this player's entry points at the preset
                        // being edited.
                        plugin.getModifyingStorageGUI().put(getP(), claim);
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.PAINTING)
                    .withName("&eVista previa de la GUI")
                    .addLine("&7Haz clic para modificar la vista previa de la")
                    .addLine("&7GUI de las mochilas del terreno.")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        getP().openInventory(claim.getStorageView().requestEditor());
                        plugin.getModifyingStorageGUI().put(getP(), claim);
                    }).andAddToModel(model);
        }
    }

    /**
     * The lore line is the preset's expiration time rendered by toTime; clicking opens the time
     * selector for this preset.
     */
    private void assignExpirationButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.CLOCK)
                    .withName("&eExpiration Time")
                    .addLine("&7This specifies the amount of time the")
                    .addLine("&7server allows for a player to be offline")
                    .addLine("&7before deleting the claim.")
                    .addLine(" ")
                    .addLine(claim.getExpirationTime().toTime())
                    .withAction(ClickType.LEFT, () -> {
                        getP().openInventory(TimeSelectorGUI.newInstance(getP(), claim, plugin).getInventory());
                    }).inSlot(slot).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.CLOCK)
                    .withName("&eTiempo de Expiración")
                    .addLine("&7Esto especifica la cantidad de tiempo que el")
                    .addLine("&7servidor permite que un jugador esté desconectado")
                    .addLine("&7antes de eliminar el terreno.")
                    .addLine(" ")
                    .addLine(claim.getExpirationTime().toTime())
                    .withAction(ClickType.LEFT, () -> {
                        getP().openInventory(TimeSelectorGUI.newInstance(getP(), claim, plugin).getInventory());
                    }).inSlot(slot).andAddToModel(model);
        }
    }

    /**
     * Toggle for the default-claim flag, with the same flip, sound and reopen sequence as the
     * copy-storages toggle.
     */
    private void assignDefaultButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(Material.LEATHER_HELMET)
                    .withName("&eDefault Claim")
                    .addLine("&7Should this protection be default?")
                    .addLine("&7If true, new players will get this")
                    .addLine("&7protection added to their claims")
                    .addLine(" ")
                    .addLine("&bStatus &8- " + (claim.isDefaultClaim() ? "&atrue" : "&cfalse"))
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        // The value is read back after the flip, so status is the new state and
                        // chooses the on or off click sound.
                        claim.setDefaultClaim(!claim.isDefaultClaim());
                        boolean status = claim.isDefaultClaim();
                        getP().playSound(getP().getLocation(), status ? Sound.BLOCK_STONE_BUTTON_CLICK_ON
                                : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reopen(getP());
                    }).andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.LEATHER_HELMET)
                    .withName("&eTerreno Default")
                    .addLine("&7¿Este terreno debería ser default? Si es")
                    .addLine("&7verdadero, los nuevos jugadores tendrán este")
                    .addLine("&7terreno añadido a sus terrenos para crear.")
                    .addLine(" ")
                    .addLine("&bEstado &8- " + (claim.isDefaultClaim() ? "&averdadero" : "&cfalso"))
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        claim.setDefaultClaim(!claim.isDefaultClaim());
                        boolean status = claim.isDefaultClaim();
                        getP().playSound(getP().getLocation(), status ? Sound.BLOCK_STONE_BUTTON_CLICK_ON
                                : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reopen(getP());
                    }).andAddToModel(model);
        }
    }

    /**
     * Asks for the storage view size through an anvil screen and normalizes it with
     * safeInventorySize before storing it.
     */
    private void promptToEnterSize(StorageView storageView) {
        String notNumber = "";
        String title = "";
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            notNumber = Text.toChatColor("&cMust be a Number...");
            title = Text.toChatColor("&8Enter GUI Size");
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            notNumber = Text.toChatColor("&cDebe ser un número...");
            title = Text.toChatColor("&8Ingrese el tamaño");
        }

        String finalNotNumber = notNumber;
        // On completion the text is parsed. Success closes the anvil and runs the update; failure
        // keeps the anvil open with the error text in the input box and a bass sound.
        new AnvilGUI.Builder().onComplete(completion -> {
                    try {
                        // The prefilled text lists the valid sizes and is not itself a number, so
                        // confirming it unchanged takes the error path.
                        int value = Integer.parseInt(completion.getText());
                        // A negative entry is turned positive before rounding, so -20 is treated
                        // as 20 and becomes 18.
                        value = Math.abs(value);
                        Integer finalValue = safeInventorySize(value);
                        // The new size is applied inside the run action, after the anvil has
                        // closed, and reopen then shows it in the lore.
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            storageView.setSize(finalValue);
                            reopen(getP());
                        }));
                    } catch (Exception e) {
                        return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(Text.toChatColor(finalNotNumber)), AnvilGUI.ResponseAction.run(() -> {
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 1.1f);
                        }));
                    }
                })
                .text(Text.toChatColor("&e9,18,27,36,45,54"))
                .title(title).plugin(plugin).open(getP());
    }

    /**
     * Maps any whole number to an inventory size. Exact multiples of nine from 9 to 54 pass
     * through, other values round down to the multiple below, 1 to 8 round up to 9, and anything
     * over 54 becomes 54. For example 30 becomes 27, 18 stays 18, 5 becomes 9 and 100 becomes 54.
     */
    private Integer safeInventorySize(int value) {
        if (value > 0 && value <= 9)
            return 9;
        if (value > 9 && value < 18)
            return 9;
        if (value > 18 && value < 27)
            return 18;
        if (value > 27 && value < 36)
            return 27;
        if (value > 36 && value < 45)
            return 36;
        if (value > 45 && value < 54)
            return 45;
        if (value > 54)
            return 54;
        // Reached for the exact values 18, 27, 36, 45 and 54, and also for 0, which is returned
        // unchanged.
        return value;
    }

    /**
     * Asks for a new storage view title through chat, with the cancel word and hint text in the
     * configured language.
     */
    private void promptToEnterTitle(StorageView view) {
        String title = "";
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            // The cancel hint goes to chat once, before the menu closes; the title hint is redrawn
            // every tick by the input below.
            getP().sendMessage(Text.toChatColor("&7Type &ccancel &7to cancel the process."));
            title = Text.toChatColor("&7Enter the &6GUI Title");
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            getP().sendMessage(Text.toChatColor("&7Escriba &ccancelar &7para cancelar el proceso."));
            title = Text.toChatColor("&7Ingresa el &6Título del GUI");
        }
        // The menu is closed so chat is free for typing.
        getP().closeInventory();
        String finalTitle = title;
        // The hint is shown as the title's subtitle line with an empty main line, and redrawn on
        // each tick.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {
                ConfigClaimGUI.this.getP().sendTitle(" ", finalTitle, 0, 20, 0);
            }
        };
        input.onMessage(() -> {
            // Only the first word is compared with the cancel word the hint showed ("cancelar" in
            // Spanish, else "cancel"), and the comparison is case-sensitive.
            String msg = ChatColor.stripColor(input.getMessage()).split(" ")[0];
            if (msg.equals(plugin.getConfiguration().language == Language.SPANISH ? "cancelar" : "cancel")) {
                input.remove(plugin.getUserInputHolder());
                reopen(getP());
                return;
            }
            // The display name is the full raw message, not the color-stripped first word used for
            // the cancel check, so color codes and later words are kept.
            view.setDisplayName(input.getMessage());
            input.remove(plugin.getUserInputHolder());
            reopen(getP());
        });
        // Chat is only routed to this input once it is submitted to the holder.
        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * Collects three maximum upgrade radii, X then Y then Z, through separate chat messages and
     * saves them together once the third arrives.
     */
    private void promptEnterMaxValues(Player player, SavedClaim claim, PearlClaim plugin) {
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            // -1 marks an axis not yet entered. Because the sentinel is -1, typing -1 leaves that
            // slot empty and the same axis is asked again.
            int[] values = {-1, -1, -1};
            player.sendMessage(Text.toChatColor("&7Type &ccancel &7to cancel this process..."));
            UserInput input = new UserInput(plugin) {
                @Override
                public void onTick() {
                    // The title shows each entered value, or the axis letter for ones still
                    // missing. After entering 10 and 20 it reads "10 | 20 | Z".
                    String title = "&b&l" + (values[0] == -1 ? "X" : values[0]) + " &8| &b&l" + (values[1] == -1 ? "Y" : values[1]) + " &8| &b&l" + (values[2] == -1 ? "Z" : values[2]);
                    setTitle(Text.toChatColor(title));
                    sendTitle(0, 20, 0);
                    if (values[0] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter max x-radius"));
                    } else if (values[1] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter max y-radius"));
                    } else if (values[2] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter max z-radius"));
                    }
                }
            };
            // Only the first word of the stripped message is considered.
            input.onMessage(() -> {
                String v = ChatColor.stripColor(input.getMessage()).split(" ")[0];
                // Cancel removes the input, clears the title and reopens the menu without changing
                // any value.
                if (v.equalsIgnoreCase("cancel")) {
                    input.remove(plugin.getUserInputHolder());
                    player.sendTitle(" ", " ", 0, 0, 0);
                    reopen(player);
                    return;
                }
                // A non-integer message only prints an error; the input stays active and the same
                // axis is asked again.
                if (!Conditions.isInteger(v)) {
                    player.sendMessage(Text.toChatColor("&cInput must be a whole number"));
                    return;
                }
                // The first and second valid numbers fill X and Y and return, so only the third
                // reaches the saving code below.
                if (values[0] == -1) {
                    values[0] = Integer.parseInt(v);
                    return;
                }
                if (values[1] == -1) {
                    values[1] = Integer.parseInt(v);
                    return;
                }
                // Past this point X and Y are filled, so this message supplies Z and the whole set
                // is saved.
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100, 1.5f);
                if (values[2] == -1) {
                    values[2] = Integer.parseInt(v);
                }
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100, 1.5f);
                player.sendTitle(" ", " ", 0, 0, 0);
                // The preset's upgrade data gets all three values before the input is removed.
                claim.getUpgradeData().setMaxUpgradeRadiusX(values[0]);
                claim.getUpgradeData().setMaxUpgradeRadiusY(values[1]);
                claim.getUpgradeData().setMaxUpgradeRadiusZ(values[2]);
                input.remove(plugin.getUserInputHolder());
                // confirmUpgradeLimits runs on the next tick through the scheduler, copies the
                // limits to each live child claim and then reopens this menu.
                Bukkit.getScheduler().runTask(plugin, () -> confirmUpgradeLimits(claim, values[0], values[1], values[2]));
            });
            plugin.getUserInputHolder().submit(player, input);
        }
        // Spanish branch with the same three-step flow; the cancel word is "cancelar", matched
        // case-insensitively.
        if (plugin.getConfiguration().language == Language.SPANISH) {
            int[] valores = {-1, -1, -1};
            player.sendMessage(Text.toChatColor("&7Escriba &ccancelar &7para cancelar este proceso..."));
            UserInput entradaUsuario = new UserInput(plugin) {
                @Override
                public void onTick() {
                    String titulo = "&b&l" + (valores[0] == -1 ? "X" : valores[0]) + " &8| &b&l"
                            + (valores[1] == -1 ? "Y" : valores[1]) + " &8| &b&l"
                            + (valores[2] == -1 ? "Z" : valores[2]);
                    setTitle(Text.toChatColor(titulo));
                    sendTitle(0, 20, 0);
                    if (valores[0] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingrese el radio máximo de X"));
                    } else if (valores[1] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingrese el radio máximo de Y"));
                    } else if (valores[2] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingrese el radio máximo de Z"));
                    }
                }
            };
            entradaUsuario.onMessage(() -> {
                String v = ChatColor.stripColor(entradaUsuario.getMessage()).split(" ")[0];
                if (v.equalsIgnoreCase("cancelar")) {
                    entradaUsuario.remove(plugin.getUserInputHolder());
                    player.sendTitle(" ", " ", 0, 0, 0);
                    reopen(player);
                    return;
                }
                if (!Conditions.isInteger(v)) {
                    player.sendMessage(Text.toChatColor("&cEl valor debe ser un número entero"));
                    return;
                }
                if (valores[0] == -1) {
                    valores[0] = Integer.parseInt(v);
                    return;
                }
                if (valores[1] == -1) {
                    valores[1] = Integer.parseInt(v);
                    return;
                }
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100, 1.5f);
                if (valores[2] == -1) {
                    valores[2] = Integer.parseInt(v);
                }
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100, 1.5f);
                player.sendTitle(" ", " ", 0, 0, 0);
                claim.getUpgradeData().setMaxUpgradeRadiusX(valores[0]);
                claim.getUpgradeData().setMaxUpgradeRadiusY(valores[1]);
                claim.getUpgradeData().setMaxUpgradeRadiusZ(valores[2]);
                entradaUsuario.remove(plugin.getUserInputHolder());
                Bukkit.getScheduler().runTask(plugin, () -> confirmUpgradeLimits(claim, valores[0], valores[1], valores[2]));
            });
            plugin.getUserInputHolder().submit(player, entradaUsuario);
        }
    }

    /**
     * Same three-step chat flow as promptEnterMaxValues, but the numbers are stored as the upgrade
     * cost per block on each axis.
     */
    private void promptEnterCostValues(Player player, SavedClaim claim, PearlClaim plugin) {
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            int[] values = {-1, -1, -1};
            player.sendMessage(Text.toChatColor("&7Type &ccancel &7to cancel this process..."));
            UserInput input = new UserInput(plugin) {
                @Override
                public void onTick() {
                    String title = "&b&l" + (values[0] == -1 ? "X" : values[0]) + " &8| &b&l" + (values[1] == -1 ? "Y" : values[1]) + " &8| &b&l" + (values[2] == -1 ? "Z" : values[2]);
                    setTitle(Text.toChatColor(title));
                    sendTitle(0, 20, 0);
                    if (values[0] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter cost per x-block upgrade"));
                    } else if (values[1] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter cost per y-block upgrade"));
                    } else if (values[2] == -1) {
                        setSubtitle(Text.toChatColor("&7Enter cost per z-block upgrade"));
                    }
                }
            };
            input.onMessage(() -> {
                String v = ChatColor.stripColor(input.getMessage()).split(" ")[0];
                if (v.equalsIgnoreCase("cancel")) {
                    input.remove(plugin.getUserInputHolder());
                    player.sendTitle(" ", " ", 0, 0, 0);
                    reopen(player);
                    return;
                }
                if (!Conditions.isInteger(v)) {
                    player.sendMessage(Text.toChatColor("&cInput must be a whole number"));
                    return;
                }
                if (values[0] == -1) {
                    values[0] = Integer.parseInt(v);
                    return;
                }
                if (values[1] == -1) {
                    values[1] = Integer.parseInt(v);
                    return;
                }
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100, 1.5f);
                if (values[2] == -1) {
                    values[2] = Integer.parseInt(v);
                }
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100, 1.5f);
                player.sendTitle(" ", " ", 0, 0, 0);
                // Costs are written in X, Y, Z order, matching the order the prompts asked for
                // them.
                claim.getUpgradeData().setUpgradeCostX(values[0]);
                claim.getUpgradeData().setUpgradeCostY(values[1]);
                claim.getUpgradeData().setUpgradeCostZ(values[2]);
                input.remove(plugin.getUserInputHolder());
                // confirmUpgradePrices copies the three costs to each live child claim on the next
                // tick and then reopens this menu.
                Bukkit.getScheduler().runTask(plugin, () -> confirmUpgradePrices(claim, values[0], values[1], values[2]));
            });
            plugin.getUserInputHolder().submit(player, input);
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            int[] valores = {-1, -1, -1};
            player.sendMessage(Text.toChatColor("&7Escribe &ccancelar &7para cancelar este proceso..."));
            UserInput input = new UserInput(plugin) {
                @Override
                public void onTick() {
                    String title = "&b&l" + (valores[0] == -1 ? "X" : valores[0]) + " &8| &b&l" + (valores[1] == -1 ? "Y" : valores[1]) + " &8| &b&l" + (valores[2] == -1 ? "Z" : valores[2]);
                    setTitle(Text.toChatColor(title));
                    sendTitle(0, 20, 0);
                    if (valores[0] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingresa el costo por actualización por bloque en X"));
                    } else if (valores[1] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingresa el costo por actualización por bloque en Y"));
                    } else if (valores[2] == -1) {
                        setSubtitle(Text.toChatColor("&7Ingresa el costo por actualización por bloque en Z"));
                    }
                }
            };
            input.onMessage(() -> {
                String v = ChatColor.stripColor(input.getMessage()).split(" ")[0];
                if (v.equalsIgnoreCase("cancelar")) {
                    input.remove(plugin.getUserInputHolder());
                    player.sendTitle(" ", " ", 0, 0, 0);
                    reopen(player);
                    return;
                }
                if (!Conditions.isInteger(v)) {
                    player.sendMessage(Text.toChatColor("&cEl valor ingresado debe ser un número entero"));
                    return;
                }
                if (valores[0] == -1) {
                    valores[0] = Integer.parseInt(v);
                    return;
                }
                if (valores[1] == -1) {
                    valores[1] = Integer.parseInt(v);
                    return;
                }
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100, 1.5f);
                if (valores[2] == -1) {
                    valores[2] = Integer.parseInt(v);
                }
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100, 1.5f);
                player.sendTitle(" ", " ", 0, 0, 0);
                claim.getUpgradeData().setUpgradeCostX(valores[0]);
                claim.getUpgradeData().setUpgradeCostY(valores[1]);
                claim.getUpgradeData().setUpgradeCostZ(valores[2]);
                input.remove(plugin.getUserInputHolder());
                Bukkit.getScheduler().runTask(plugin, () -> confirmUpgradePrices(claim, valores[0], valores[1], valores[2]));
            });
            plugin.getUserInputHolder().submit(player, input);
        }
    }

    /**
     * First step of the radius chain: reads X in an anvil and hands it on to the Y prompt.
     */
    private void promptToEnterXRadius(Player player, SavedClaim claim, PearlClaim plugin) {
        String notNumber = "";
        String text = "";
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            notNumber = Text.toChatColor("&cMust be a Number...");
            text = Text.toChatColor("&8Enter X Radius");
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            notNumber = Text.toChatColor("&cDebe ser un número...");
            text = Text.toChatColor("&8Ingrese el tamaño X");
        }
        String finalNotNumber = notNumber;
        // A parse failure keeps the anvil open with the error text in the input box, so the player
        // can retry the same axis.
        new AnvilGUI.Builder().onComplete(completion -> {
                    try {
                        // The input box starts with the "Enter X Radius" hint text, which does not
                        // parse, so it has to be replaced with a number first.
                        int value = Integer.parseInt(completion.getText());
                        value = Math.abs(value);
                        Integer finalValue = value;
                        // X is not stored yet; it travels as an argument to the Y step, whose
                        // title then shows it.
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            promptToEnterYRadius(player, claim, plugin, finalValue);
                        }));
                    } catch (Exception e) {
                        return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(finalNotNumber), AnvilGUI.ResponseAction.run(() -> {
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 1.1f);
                        }));
                    }
                })
                .text(Text.toChatColor(text))
                .title(Text.toChatColor("&0X&c:&8 ? &8| &0Y&c:&8 ? | &0Z&c:&8 ?")).plugin(plugin).open(getP());
    }

    /**
     * Second step of the radius chain: reads Y, limits it by the world's height, and passes X and
     * Y on to the Z prompt.
     */
    private void promptToEnterYRadius(Player player, SavedClaim claim, PearlClaim plugin, Integer x) {
        String notNumber = "";
        String text = "";
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            notNumber = Text.toChatColor("&cMust be a Number...");
            text = Text.toChatColor("&8Enter Y Radius");
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            notNumber = Text.toChatColor("&cDebe ser un número...");
            text = Text.toChatColor("&8Ingrese el tamaño Y");
        }
        String finalNotNumber = notNumber;
        new AnvilGUI.Builder().onComplete(completion -> {
                    try {
                        int value = Integer.parseInt(completion.getText());
                        value = Math.abs(value);
                        Integer finalValue = value;
                        // Clamp to just over half of the world's build height
                        if (Math.abs(value) > (WorldTools.distanceBetween(WorldTools.yLowestLevel(), WorldTools.yHighestLevel())) / 2) {
                            // The limit is half the distance between the lowest and highest Y
                            // level, using integer division. If that distance were 384, the half
                            // would be 192, so 500 becomes 193 while 192 stays 192.
                            finalValue = (WorldTools.distanceBetween(WorldTools.yLowestLevel(), WorldTools.yHighestLevel()) / 2) + 1;
                        }
                        Integer finalValue1 = finalValue;
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            // The possibly clamped Y and the X from the previous step are both
                            // handed to the Z prompt.
                            promptToEnterZRadius(player, claim, plugin, x, finalValue1);
                        }));
                    } catch (Exception e) {
                        return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(finalNotNumber), AnvilGUI.ResponseAction.run(() -> {
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 1.1f);
                        }));
                    }
                })
                .text(text)
                .title(Text.toChatColor("&0X&c:&8 " + x + " &8| &0Y&c:&8 ? | &0Z&c:&8 ?")).plugin(plugin).open(getP());
    }

    /**
     * Last step of the radius chain: reads Z, then writes all three radii to the preset at once.
     */
    private void promptToEnterZRadius(Player player, SavedClaim claim, PearlClaim plugin, Integer x, Integer y) {
        String notNumber = "";
        String text = "";
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            notNumber = Text.toChatColor("&cMust be a Number...");
            text = Text.toChatColor("&8Enter Z Radius");
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            notNumber = Text.toChatColor("&cDebe ser un número...");
            text = Text.toChatColor("&8Ingrese el tamaño Z");
        }
        String finalNotNumber = notNumber;
        new AnvilGUI.Builder().onComplete(completion -> {
                    try {
                        Integer value = Integer.parseInt(completion.getText());
                        value = Math.abs(value);
                        Integer finalValue = value;
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            // Only here are the radii stored. Closing an earlier anvil without a
                            // valid number ends the chain with the preset unchanged.
                            claim.setxRadius(Math.abs(x));
                            claim.setyRadius(Math.abs(y));
                            claim.setzRadius(Math.abs(finalValue));
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100f, 1.1f);
                            // Reopening rebuilds the menu, so the Change Radius lore shows the new
                            // values.
                            reopen(player);
                        }));
                    } catch (Exception e) {
                        return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(finalNotNumber), AnvilGUI.ResponseAction.run(() -> {
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 1.1f);
                        }));
                    }
                })
                .text(text)
                .title(Text.toChatColor("&0X&c:&8 " + x + " &8| &0Y&c:&8 " + y + " | &0Z&c:&8 ?")).plugin(plugin).open(getP());
    }

    /**
     * Reads a new preset ID from chat and, if it is not taken, hands it to promptToConfirm to
     * rename the preset and its live child claims.
     */
    private void promptToEnterName(SavedClaim original) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            getP().closeInventory();
            UserInput input = new UserInput(plugin) {
                @Override
                public void onTick() {
                    ConfigClaimGUI.this.getP().sendTitle(" ", Text.toChatColor("&7Enter a new &c&lID &7for this preset"), 0, 20, 0);
                }
            };
            input.onMessage(() -> {
                // Only the first word of the message is used as the ID.
                String id = input.getMessage().split(" ")[0];
                // rimuovere i colori
                id = Text.stripColor(id);
                // The new ID is compared with every saved preset, this one included, so typing the
                // current ID is rejected as taken. A rejected ID keeps the prompt open for another
                // try.
                for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                    if (claim.getUniqueID().equals(id)) {
                        getP().sendMessage(Text.toChatColor("&cA preset with that id already exists. Try another ID..."));
                        return;
                    }
                }
                // The cancel check runs after the duplicate check. Cancel is matched
                // case-insensitively on the stripped first word and reopens the menu without
                // renaming.
                if (id.equalsIgnoreCase("cancel")) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        reopen(getP());
                        input.remove(plugin.getUserInputHolder());
                        getP().sendTitle(" ", " ", 0, 20, 0);
                    });
                    return;
                }
                String finalId = id;
                // The rename and cleanup run on the next tick through the scheduler; the input is
                // removed and the title cleared after promptToConfirm has been called.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    promptToConfirm(finalId, original);
                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
            });
            plugin.getUserInputHolder().submit(getP(), input);
        }
        // Spanish branch of the same flow; its cancel word is also "cancel".
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            getP().closeInventory();
            UserInput input = new UserInput(plugin) {
                @Override
                public void onTick() {
                    ConfigClaimGUI.this.getP().sendTitle(" ", Text.toChatColor("&7Ingrese un nuevo &c&lID &7para el preset"), 0, 20, 0);
                }
            };
            input.onMessage(() -> {
                String id = input.getMessage().split(" ")[0];
                // remove colors
                id = Text.stripColor(id);
                for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                    if (claim.getUniqueID().equals(id)) {
                        getP().sendMessage(Text.toChatColor("&cYa existe un preset con ese ID. Pruebe otro ID..."));
                        return;
                    }
                }
                if (id.equalsIgnoreCase("cancel")) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        reopen(getP());
                        input.remove(plugin.getUserInputHolder());
                        getP().sendTitle(" ", " ", 0, 20, 0);
                    });
                    return;
                }
                String finalId = id;
                Bukkit.getScheduler().runTask(plugin, () -> {
                    promptToConfirm(finalId, original);
                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
            });
            plugin.getUserInputHolder().submit(getP(), input);
        }
    }

    /**
     * Renames the preset and keeps the link from live claims to it.
     */
    private void promptToConfirm(String newID, SavedClaim claim) {
        // Child claims are relinked first, while claim.getUniqueID() still returns the old ID;
        // after updateUniqueID the comparison would match the new ID and no child would be found.
        for (Claim c : plugin.getClaimHolder().getContents()) {
            if (c.getParentID().equals(claim.getUniqueID())) {
                c.setParentID(newID);
            }
        }
        // The preset's own ID changes only after all children point to the new one.
        claim.updateUniqueID(newID);
        reopen(getP());
    }

    /**
     * Copies the preset's creation material to each live claim whose parent ID equals this
     * preset's ID, then reopens the menu.
     */
    private void confirmMaterial(SavedClaim claim) {
        for (Claim c : plugin.getClaimHolder().getContents()) {
            if (c.getParentID().equals(claim.getUniqueID())) {
                c.setCreationMaterial(claim.getCreationMaterial());
            }
        }
        reopen(getP());
    }

    /**
     * Writes the new upgradable value into the upgrade data of each live child claim, then reopens
     * the menu.
     */
    private void confirmUpgradable(SavedClaim claim, boolean newValue) {
        for (Claim c : plugin.getClaimHolder().getContents()) {
            if (c.getParentID().equals(claim.getUniqueID())) {
                c.getUpgradeData().setUpgradable(newValue);
            }
        }
        reopen(getP());
    }

    /**
     * Copies the three upgrade costs to each live child claim, matched by parent ID, then reopens
     * the menu.
     */
    private void confirmUpgradePrices(SavedClaim claim, int x, int y, int z) {
        for (Claim c : plugin.getClaimHolder().getContents()) {
            if (c.getParentID().equals(claim.getUniqueID())) {
                c.getUpgradeData().setUpgradeCostX(x);
                c.getUpgradeData().setUpgradeCostY(y);
                c.getUpgradeData().setUpgradeCostZ(z);
            }
        }
        reopen(getP());
    }

    /**
     * Copies the three maximum upgrade radii to each live child claim, matched by parent ID, then
     * reopens the menu.
     */
    private void confirmUpgradeLimits(SavedClaim claim, int x, int y, int z) {
        for (Claim c : plugin.getClaimHolder().getContents()) {
            if (c.getParentID().equals(claim.getUniqueID())) {
                c.getUpgradeData().setMaxUpgradeRadiusX(x);
                c.getUpgradeData().setMaxUpgradeRadiusY(y);
                c.getUpgradeData().setMaxUpgradeRadiusZ(z);
            }
        }
        reopen(getP());
    }

    /**
     * Button text is fixed when a menu is built, so after a change a brand-new ConfigClaimGUI for
     * the same preset is built and shown.
     */
    private void reopen(Player p) {
        // The rebuild is scheduled with runTask, which runs it on the server's main thread on a
        // later tick, so reopen can be called from chat and anvil callbacks.
        Bukkit.getScheduler().runTask(plugin, () -> {
            ConfigClaimGUI gui = new ConfigClaimGUI(p, plugin, claim);
            plugin.getGUIManager().register(gui, p);
            p.openInventory(gui.getInventory());
        });
    }

    /**
     * Builds and registers the menu but does not open it; the caller opens getInventory() itself.
     */
    public static ConfigClaimGUI newInstance(Player player, PearlClaim plugin, SavedClaim claim) {
        ConfigClaimGUI gui = new ConfigClaimGUI(player, plugin, claim);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }
}
