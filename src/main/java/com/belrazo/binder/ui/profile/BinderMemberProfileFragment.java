/*
 * Shows a chat member's full name in a single text view built in code. The member is rebuilt from
 * the ids in the "EntityVO" argument.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;

import org.parceler.Parcels;

/**
 * The profile of a chat member, opened from the member's avatar: shows the member's name.
 */
public class BinderMemberProfileFragment extends MXFragment {
    private BinderMember member() {
        // Reads the argument again on each call, so nothing is cached between calls.
        EntityVO vo = Parcels.unwrap(getArguments().getParcelable("EntityVO"));
        // The object id and item id from the value object are wrapped as a BinderMember entity.
        return EntityBase.wrap(vo.getObjectId(), vo.getItemId(), BinderMember.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // UserNameUtil builds the display name from the wrapped member.
        view.setText(UserNameUtil.getActorFullName(member()));
        return view;
    }
}
