package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

import org.parceler.Parcel;

/**
 * The ids of a {@link BinderFlow}, to hand a flow to a screen through its arguments.
 */
@Parcel
public class BinderFlowVO {

    public String objectId;
    public String itemId;

    public BinderFlowVO() {
    }

    public void copyFrom(BinderFlow flow) {
        objectId = flow.getObjectId();
        itemId = flow.getId();
    }

    public BinderFlow toBinderFlow() {
        BinderFlow flow = new BinderFlow();
        flow.setObjectId(objectId);
        flow.setId(itemId);
        return flow;
    }
}
