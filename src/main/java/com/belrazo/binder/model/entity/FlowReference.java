package com.belrazo.binder.model.entity;

/**
 * Files and pages attached to a flow.
 */
public class FlowReference extends BinderReference {
}
