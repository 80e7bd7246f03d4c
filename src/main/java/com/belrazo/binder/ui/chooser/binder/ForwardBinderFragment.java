package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;

/**
 * The binder chooser for forwarding: picking a writable binder posts the ActionEvent "action_id" about it, with the
 * arguments (the forwarded "data") as arguments and tag, and closes the chooser.
 */
public class ForwardBinderFragment extends SelectBinderFragment {

    @Override
    protected void onBoardSelected(UserBinder binder) {
        if (canWrite(binder)) {
            SelectFilesFragment.postChoice(getActivity(), binder, getArguments());
        }
    }
}
