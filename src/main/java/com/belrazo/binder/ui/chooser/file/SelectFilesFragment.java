package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.MxBinderSdk;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a file of the binder the "UserBinderVO" argument names (its files in its folders too). Choosing one posts
 * the ActionEvent "action_id" about the binder, with the arguments and the file's id ("file_id") as its arguments and
 * tag, and closes the chooser; Cancel closes it. SelectPageFragment and SelectFolderFragment choose pages and folders
 * the same way.
 */
public class SelectFilesFragment extends MXFragment
        implements SimpleBarConfigurationFactory, View.OnClickListener, AdapterView.OnItemClickListener {

    private final String itemType;
    private final int titleId;
    protected UserBinder binder;
    private final List<String> itemIds = new ArrayList<>();

    public SelectFilesFragment() {
        this("file", R.string.Select_File);
    }

    protected SelectFilesFragment(String itemType, int titleId) {
        this.itemType = itemType;
        this.titleId = titleId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binder = binderVO.toUserBinder();
        itemIds.clear();
        listItems(binder.getBinderId(), itemIds);
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        List<String> names = new ArrayList<>();
        for (String id : itemIds) {
            Object name = sdk.getProperty(id, id.equals(binder.getBinderId()) ? "topic" : "name");
            names.add(name == null ? "" : name.toString());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        mRootView = list;
        return list;
    }

    /** Adds the ids of the items of this chooser's type under the parent, in its folders too. */
    protected void listItems(String parentId, List<String> ids) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String id : sdk.listChildren(parentId, null)) {
            if (itemType.equals(sdk.getType(id))) {
                ids.add(id);
            }
            if ("folder".equals(sdk.getType(id))) {
                listItems(id, ids);
            }
        }
    }

    /** Puts the chosen item into the event's arguments. */
    protected void putChoice(Bundle args, String itemId) {
        args.putString(itemType + "_id", itemId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle(getArguments());
        putChoice(args, itemIds.get(position));
        postChoice(getActivity(), binder, args);
    }

    /** Posts the ActionEvent "action_id" about the chosen binder, with the arguments as arguments and tag, and closes. */
    public static void postChoice(Activity activity, UserBinder binder, Bundle args) {
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        event.setArguments(args);
        event.setTag(args);
        BusProvider.getInstance().post(event);
        UIDevice.destroyAdaptiveUI(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(titleId);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }
}
