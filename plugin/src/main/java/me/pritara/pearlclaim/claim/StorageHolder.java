/*
 * Creates a storage, holds it, links it back to this holder and builds its inventory, in that
 * order.
 */
package me.pritara.pearlclaim.claim;

import me.pritara.storage.Holder;

public class StorageHolder extends Holder<Storage> {
  public Storage create(String id, String content) {
    Storage storage = new Storage(id, content);
    hold(storage, true);
    storage.setHolder(this);
    storage.buildInventory();
    return storage;
  }
}
