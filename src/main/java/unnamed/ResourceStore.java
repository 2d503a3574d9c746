/*
 * Persists ResourceEntry records in MIDP record stores, one store per type byte, named by its
 * decimal value, and also loads bundled resource files. Record IDs are found through the
 * UserAccount index, keyed by type and name. Saving, loading and deleting all consult or update
 * that index, and reloadStore rebuilds it from a store's records. At most one store is cached open
 * in openStoreType and currentStore: openStore reuses it for the same type, and closeStore closes
 * it after each successful operation.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ResourceStore {

    public static final byte[] flagTypes;

    static {
        // Marks types 2, 6, 12 and 15 with 1; every other of the 21 entries stays 0.
        flagTypes = new byte[21];
        flagTypes[2] = 1;
        flagTypes[6] = 1;
        flagTypes[12] = 1;
        flagTypes[15] = 1;

    }

    /**
     * Maps each index from 1 to 21 to the same number, and index 22 to 120, the store
     * GameSettings2 uses; index 0 stays 0.
     */
    public static final byte[] typeIds = new byte[23];

    static {

        typeIds[1] = 1;

        typeIds[2] = 2;

        typeIds[3] = 3;

        typeIds[4] = 4;

        typeIds[5] = 5;

        typeIds[6] = 6;

        typeIds[7] = 7;

        typeIds[8] = 8;

        typeIds[9] = 9;

        typeIds[10] = 10;

        typeIds[11] = 11;

        typeIds[12] = 12;

        typeIds[13] = 13;
        typeIds[14] = 14;
        typeIds[15] = 15;

        typeIds[16] = 16;
        typeIds[17] = 17;
        typeIds[18] = 18;
        typeIds[19] = 19;
        typeIds[20] = 20;
        typeIds[21] = 21;
        typeIds[22] = 120;

    }

    /**
     * Indexed by type byte to build download paths; for example, type 0 maps to "map/bin".
     */
    private static final String[] folderNames = {
        "map/bin", "map/pic", "monster/bin", "monster/pic",
        "npc/pic", "skill", "skill/act_bin", "skill/act_img",
        "map/animi", "map/animiimg", "item/icon", "npc/name",
        "monster/name", "npc/bin", "map/world", "map/name",
        "buff/buff_bin", "buff/buff_img", "condot/bin",
        "condot/pic", "condot/title", "item/questicon",
        "item/cache" // store 22: the pictures of the map's item caches (Marker)
    };
    private static byte openStoreType = -1;

    private static RecordStore currentStore = null;

    /**
     * Returns null when opening fails; callers then fail on the null store inside their own try
     * blocks.
     */
    private static RecordStore openStore(byte type) {
        if (openStoreType == type) {
            return currentStore;
        }

        // the previous store is dropped without being closed
        if (currentStore != null) {
            currentStore = null;
            openStoreType = -1;
        }

        try {
            currentStore = RecordStore.openRecordStore(storeName(type), true);
            openStoreType = type;
            return currentStore;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when no store is cached; the cache is cleared even if closing throws.
     */
    private static void closeStore() {
        if (openStoreType == -1 || currentStore == null) {
            return;
        }
        try {
            currentStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        currentStore = null;
        openStoreType = -1;
    }

    /**
     * Returns 0 when the entry is rejected, 1 when stored, 2 when the store is full and 3 on any
     * other failure. Unless GameConfig.runningA is set, only the listed types are written. An
     * entry also needs a non-empty name and a serializable form.
     */
    public static byte saveResource(byte type, ResourceEntry entry) {
        boolean isValidType = (type == 5 || type == 6 || type == 7
                || type == 14 || type == 16 || type == 17
                || type == 18 || type == 19
                || type == 20 || type == 120);

        if (!GameConfig.runningA && !isValidType) {
            return 0;
        }

        if (entry == null) {
            return 0;
        }

        if (entry.getName() == null) {
            return 0;
        }

        if (entry.getName().length() == 0) {
            return 0;
        }

        byte[] serialized = entry.serialize();
        if (serialized == null) {
            return 0;
        }

        try {
            RecordStore store = openStore(type);
            byte[] placeholder = new byte[1];
            RecordEntry recordEntry = UserAccount.getInstance()
                    .findEntry(recordKey(type, entry.getName()));

            // An indexed name means its record is overwritten in place. Otherwise a new record
            // gets its ID from a one-byte placeholder add; the real bytes then replace it, and the
            // ID is indexed under the entry's name.
            if (recordEntry != null) {
                store.setRecord(recordEntry.getRecordId(), serialized, 0, serialized.length);
            } else {
                int recordId = store.addRecord(placeholder, 0, placeholder.length);
                store.setRecord(recordId, serialized, 0, serialized.length);
                RecordEntry newEntry = new RecordEntry(type, recordId, entry.getName());
                UserAccount.getInstance().addEntry(newEntry);
            }

            // Reached only on success, so after an exception the store stays cached open for the
            // next call of the same type.
            closeStore();
            return 1;

        } catch (RecordStoreFullException e) {
            return 2;
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * Opens the store directly, without creating it or touching the cache, and indexes every
     * record by the name parsed from its start. Any failure, such as a missing store, is ignored
     * and leaves the index as far as it got.
     */
    public static void reloadStore(byte type) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName(type), false);

            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                int recordId = enumeration.nextRecordId();
                byte[] data = store.getRecord(recordId);
                String name = ResourceEntry.parseName(data);
                RecordEntry entry = new RecordEntry(type, recordId, name);
                UserAccount.getInstance().addEntry(entry);
            }

            store.closeRecordStore();

        } catch (Exception e) {
        }
    }

    public static void deleteStore(byte type) {
        try {

            RecordStore.deleteRecordStore(storeName(type));
            UserAccount.getInstance().removeStore(type);

        } catch (Exception e) {
        }
    }

    /**
     * Returns true whenever the name is indexed, even if deleting fails. After a delete the whole
     * type is dropped from the index and rebuilt from the store, because the removal works per
     * type.
     */
    public static boolean deleteResource(byte type, String name) {
        int recordId = UserAccount.getInstance().findRecordId(type, name);
        if (recordId != -1) {

            try {
                RecordStore store = openStore(type);
                store.deleteRecord(recordId);
                closeStore();
                UserAccount.getInstance().removeStore(type);
                reloadStore(type);
            } catch (Exception e) {
            }

            return true;
        }

        return false;
    }

    /**
     * Returns null when the name is not indexed, when the record is empty, or when reading or
     * parsing throws.
     */
    public static ResourceEntry loadResource(byte type, String name) {
        int recordId = UserAccount.getInstance().findRecordId(type, name);
        if (recordId != -1) {

            try {
                RecordStore store = openStore(type);
                byte[] data = store.getRecord(recordId);
                closeStore();

                if (data == null) {
                    return null;
                }

                ResourceEntry entry = ResourceEntry.parse(type, data);
                return entry;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        return null;
    }

    /**
     * Builds each path as "/down_" + folder + "/" + file, so type 0 with "a.bin" gives
     * "/down_map/bin/a.bin". With multiFile, the files named by SpriteResource.getFileNames are
     * joined with length prefixes by Utils.joinBuffers. Otherwise the single file's bytes,
     * possibly null, become the data.
     */
    public static ResourceEntry downloadResource(byte type, String baseName, boolean multiFile) {
        String[] fileNames;

        if (multiFile) {
            fileNames = SpriteResource.getFileNames(baseName);
        } else {
            fileNames = new String[]{baseName};
        }

        byte[][] allData = new byte[fileNames.length][];
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            StringBuffer sb = new StringBuffer();
            sb.append("/down_");
            sb.append(folderNames[type]);
            sb.append('/');
            sb.append(fileName);
            allData[i] = Utils.loadResourceBytes(sb.toString());
        }

        byte[] finalData;
        if (multiFile) {
            finalData = Utils.joinBuffers(allData);
        } else {
            finalData = allData[0];
        }

        ResourceEntry entry = new ResourceEntry(type);
        entry.setName(baseName);
        entry.setData(finalData);
        return entry;
    }

    private static String storeName(byte type) {
        String idStr = new StringBuffer(String.valueOf(type)).toString();
        return idStr;
    }

    /**
     * Joins type and name with an underscore, so 5 and "x.png" give "5_x.png"; both branches build
     * the same key.
     */
    public static String recordKey(byte type, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(type);
        sb.append("_");
        sb.append(name);

        String key;
        if (name.endsWith(".png")) {
            key = sb.toString();
        } else {
            key = sb.toString();
        }

        return key;
    }
}
