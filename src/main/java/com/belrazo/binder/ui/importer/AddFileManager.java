package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;

import java.util.Map;

/**
 * The entries of the add-file panel, by id: 0 files of the device, 2 the photo library (its photo 16 and video 17),
 * 3 the camera (take a photo 18, a video 19), 8 a to-do, 9 the location, 21 More. The panel offers an entry when
 * where it is opened from, the org's tags, the device and the app's feature flags all allow it.
 */
public class AddFileManager {

    private static final SparseArray<String> NAMES = new SparseArray<>();
    private static final SparseIntArray ICONS = new SparseIntArray();
    private static final SparseIntArray LABELS = new SparseIntArray();

    static {
        entry(0, "files", R.drawable.ic_import_files, R.string.Files);
        entry(2, "photos", R.drawable.ic_import_photos, R.string.Photos);
        entry(3, "camera", R.drawable.ic_import_camera, R.string.Camera);
        entry(8, "todo", R.drawable.ic_import_todo, R.string.To_Do);
        entry(9, "location", R.drawable.ic_import_location, R.string.Location);
        entry(21, "more", R.drawable.ic_import_more, R.string.More);
    }

    private static void entry(int id, String name, int icon, int label) {
        NAMES.put(id, name);
        ICONS.put(id, icon);
        LABELS.put(id, label);
    }

    /** Whether the entry is a cloud storage's: none of the panel's is, so every icon may take the colour filter. */
    public static boolean isCloudStorageEntry(int id) {
        return false;
    }

    /** Where the panel is opened from: "CHAT", "MEET" or null. A meet makes no to-dos. */
    public static class UploadSourceConfig {
        private final String uploadFromId;

        public UploadSourceConfig(String uploadFromId) {
            this.uploadFromId = uploadFromId;
        }

        public boolean isEnabled(int id) {
            return id != 8 || !"MEET".equals(uploadFromId);
        }
    }

    /** The binder owner's org tags (null: none): "add_file_" and an entry's name ("add_file_location") set to "false" takes it away. */
    public static class OrgConfig {
        private final Map<String, String> tags;

        public OrgConfig(Map<String, String> tags) {
            this.tags = tags;
        }

        public boolean isEnabled(int id) {
            return tags == null || !"false".equalsIgnoreCase(tags.get("add_file_" + NAMES.get(id)));
        }
    }

    /** What the device offers: the camera entry needs a camera. */
    public static class AppConfig {
        public static boolean isEnabled(int id) {
            return id != 3 || ApplicationDelegate.getContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
    }

    /** The app's feature flags: R.bool.enable_import_entry_todo and enable_import_entry_location. */
    public static class FeatureConfig {
        public static boolean isEnabled(int id) {
            if (id == 8) {
                return Flaggr.getInstance().isEnabled(R.bool.enable_import_entry_todo);
            }
            return id != 9 || Flaggr.getInstance().isEnabled(R.bool.enable_import_entry_location);
        }
    }

    /**
     * The user's choice of entries, kept in the prefs "apps" under "ids-v2" as
     * {@link RepositoriesFragment#entries2String} writes it: "2:1,9:0", an id and 1 shown or 0 hidden.
     */
    public static class UserConfig {
        /** The entries the user may show or hide, each with whether it shows before the user chooses. */
        public static final SparseBooleanArray SAVE_ID_MAP = new SparseBooleanArray();

        static {
            SAVE_ID_MAP.put(2, true);
            SAVE_ID_MAP.put(3, true);
            SAVE_ID_MAP.put(8, true);
            SAVE_ID_MAP.put(9, true);
        }

        public static SparseBooleanArray read(SharedPreferences prefs) {
            SparseBooleanArray shown = new SparseBooleanArray();
            for (String item : TextUtils.split(prefs.getString("ids-v2", ""), ",")) {
                String[] idAndShown = item.split(":");
                shown.put(Integer.parseInt(idAndShown[0]), "1".equals(idAndShown[1]));
            }
            return shown;
        }

        public static boolean isUserEnabled(int id, SparseBooleanArray userEnabled) {
            return userEnabled.get(id, SAVE_ID_MAP.get(id));
        }
    }

    /** How an entry shows: its icon and its label. */
    public static class UIConfig {
        public static int getIconResId(int id) {
            return ICONS.get(id);
        }

        public static int getLabelResId(int id) {
            return LABELS.get(id);
        }
    }
}
