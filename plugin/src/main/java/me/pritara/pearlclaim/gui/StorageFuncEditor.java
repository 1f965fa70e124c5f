/*
 * Builds an admin editor over a StorageView's layout. Every occupied slot of the view's editor
 * inventory becomes a button that carries the layout item, and the lore shows the slot's function
 * and permission when one is bound. Left-click opens FunctionSelectorGUI for that slot, and
 * shift-left-click opens ItemEditorGUI. Right-click on a bound slot closes the inventory and
 * collects a permission through a chat UserInput. After that input, the editor is rebuilt through
 * newInstance on the main thread, so the lore shows the changed Function. The English and Spanish
 * branches build the same layout with different text.
 */
package me.pritara.pearlclaim.gui;

import me.pritara.dialog.UserInput;
import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class StorageFuncEditor extends GUI {

    /**
     * The layout and function bindings being edited; the same object is passed on to every sub-GUI
     * opened from here and to every rebuilt editor.
     */
    private final StorageView view;

    protected StorageFuncEditor(Player p, StorageView view, PearlClaim plugin) {
        super(p);
        this.view = view;

        // The model is built and constructed only inside a language branch. Each branch scans all
        // slots of the editor inventory and skips empty ones.
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            Model model = new Model();
            model.setSize(view.getSize());
            model.setDisplayName(Text.toChatColor("&8StorageGUI Editor"));
            for (int i = 0; i < view.requestEditor().getSize(); i++) {
                if (view.requestEditor().getItem(i) != null) {
                    // The button is made from a clone of the layout item, so the item stored in
                    // the view stays a separate object.
                    ButtonCreator button = Button.create()
                            .madeOf(view.requestEditor().getItem(i).clone())
                            .inSlot(i);
                    // A copy of the loop index, because lambdas may only capture effectively final
                    // locals. Each button's actions then open editors for its own slot.
                    final int finalI = i;
                    if (view.containsFunction(i)) {
                        Function function = view.getFunction(i);
                        button.addLine(" ").addLine("&eLeft-Click &8- &7Select Function");
                        button.addLine("&eShift + Left-Click &8- &7Edit Display Item");
                        button.addLine("&eRight-Click &8- &7Set Permission").addLine(" ");
                        // The lore shows the raw stored strings, for example a function such as
                        // openStorage->vault and the permission NONE.
                        button.addLine("&bFunction: &7" + function.getFunction());
                        button.addLine("&bPermission: &7" + function.getPermission());
                        // Right-click is wired only on slots that already have a Function, because
                        // the prompt edits that object in place.
                        button.withAction(ClickType.RIGHT, () -> {
                            promptToEnterPermission(function, view, plugin);
                        });
                        button.withAction(ClickType.SHIFT_LEFT, () -> {
                            getP().openInventory(ItemEditorGUI.newInstance(getP(), plugin, finalI, view, 0, 0, 0).getInventory());
                        });
                    } else {
                        button.addLine(" ").addLine("&eLeft-Click &8- &7Select Function");
                        button.addLine("&eShift + Left-Click &8- &7Edit item meta");
                    }
                    // Left and shift-left actions are added to every occupied slot, bound or not,
                    // before the button goes into the model.
                    button
                            .withAction(ClickType.LEFT, () -> {
                                getP().openInventory(FunctionSelectorGUI.newInstance(getP(), view, finalI, plugin).getInventory());
                            })
                            .withAction(ClickType.SHIFT_LEFT, () -> {
                                getP().openInventory(ItemEditorGUI.newInstance(getP(), plugin, finalI, view, 0, 0, 0).getInventory());
                            })
                            .andAddToModel(model);
                }
            }
            construct(model);
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            Model model = new Model();
            model.setSize(view.getSize());
            model.setDisplayName(Text.toChatColor("&8Editor GUI de Mochilas"));
            for (int i = 0; i < view.requestEditor().getSize(); i++) {
                if (view.requestEditor().getItem(i) != null) {
                    ButtonCreator button = Button.create()
                            .madeOf(view.requestEditor().getItem(i).clone())
                            .inSlot(i);
                    if (view.containsFunction(i)) {
                        Function function = view.getFunction(i);
                        button.addLine(" ").addLine("&eClic-Izquierdo &8- &7Seleccionar Función");
                        button.addLine("&eShift + Clic-Izquierdo &8- &7Editar Item");
                        button.addLine("&eClic-Derecho &8- &7Establecer Permiso").addLine(" ");
                        button.addLine("&bFunción: &7" + function.getFunction());
                        button.addLine("&bPermiso: &7" + function.getPermission());
                        button.withAction(ClickType.RIGHT, () -> {
                            promptToEnterPermission(function, view, plugin);
                        });
                    } else {
                        button.addLine(" ").addLine("&eClic-Izquierdo &8- &7Seleccionar Función");
                        button.addLine("&eShift + Clic-Izquierdo &8- &7Editar Item");
                    }
                    final int finalI = i;
                    button
                            .withAction(ClickType.LEFT, () -> {
                                getP().openInventory(FunctionSelectorGUI.newInstance(getP(), view, finalI, plugin).getInventory());
                            })
                            .withAction(ClickType.SHIFT_LEFT, () -> {
                                getP().openInventory(ItemEditorGUI.newInstance(getP(), plugin, finalI, view, 0, 0, 0).getInventory());
                            })
                            .andAddToModel(model);
                }
            }
            construct(model);
        }
    }

    /**
     * Constructs the editor and then registers it with the GUI manager for the player. Every
     * reopen in this file goes through here, so each rebuilt editor is registered too.
     */
    public static StorageFuncEditor newInstance(Player player, StorageView view, PearlClaim plugin) {
        StorageFuncEditor gui = new StorageFuncEditor(player, view, plugin);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

    /**
     * Prints the instructions, closes the inventory and hands a UserInput to the plugin's input
     * holder. The subtitle title is resent from onTick while that input is active.
     */
    private void promptToEnterPermission(Function function, StorageView view, PearlClaim plugin) {
        String subtitle = "";
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            getP().sendMessage(Text.toChatColor("&7Type &aNONE &7for no permission required."));
            getP().sendMessage(Text.toChatColor("&7Type &ccancel &7to cancel the process."));
            subtitle = Text.toChatColor("&7Enter the required &6Permission");
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            getP().sendMessage(Text.toChatColor("&7Escribe &aNONE &7si no se requiere permiso."));
            getP().sendMessage(Text.toChatColor("&7Escribe &ccancelar &7para cancelar el proceso."));
            subtitle = Text.toChatColor("&7Ingrese el &6Permiso &7requerido");
        }
        getP().closeInventory();
        final String finalSubtitle = subtitle;
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {
                StorageFuncEditor.this.getP().sendTitle(" ", finalSubtitle, 0, 20, 0);
            }
        };
        // Colour codes are stripped before comparing, so a coloured cancel word still cancels. Any
        // other text, including NONE, is stored as the permission exactly as typed.
        input.onMessage(() -> {
            String msg = ChatColor.stripColor(input.getMessage());
            // The cancel word is the one the prompt showed: "cancelar" in Spanish, else "cancel".
            if (msg.equals(plugin.getConfiguration().language == Language.SPANISH ? "cancelar" : "cancel")) {
                input.remove(plugin.getUserInputHolder());
                // Reopening is scheduled with runTask, so the inventory is opened on the server's
                // main thread.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    getP().openInventory(newInstance(getP(), view, plugin).getInventory());
                    input.remove(plugin.getUserInputHolder());
                });
                return;
            }
            // The Function object is changed in place, so the StorageView holding it sees the new
            // permission without a setFunction call.
            function.setPermission(msg);
            Bukkit.getScheduler().runTask(plugin, () -> {
                getP().openInventory(newInstance(getP(), view, plugin).getInventory());
                input.remove(plugin.getUserInputHolder());
            });
        });
        plugin.getUserInputHolder().submit(getP(), input);
    }
}
