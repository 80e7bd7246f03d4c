package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.vo.BinderFolderVO;

import org.parceler.Parcels;

import java.util.List;

/**
 * Chooses where in a binder to put things, as SelectFilesFragment chooses a file: the binder itself (its first row)
 * or one of its folders, which goes on as "BinderFolderVO".
 */
public class SelectFolderFragment extends SelectFilesFragment {

    public static final String TAG = "select_folder_fragment";

    public SelectFolderFragment() {
        super("folder", R.string.Select_Folder);
    }

    @Override
    protected void listItems(String parentId, List<String> ids) {
        if (ids.isEmpty()) {
            ids.add(parentId);
        }
        super.listItems(parentId, ids);
    }

    @Override
    protected void putChoice(Bundle args, String itemId) {
        args.remove("BinderFolderVO");
        if (!itemId.equals(binder.getBinderId())) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(EntityBase.wrap(binder.getBinderId(), itemId, BinderFolder.class));
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
    }
}
